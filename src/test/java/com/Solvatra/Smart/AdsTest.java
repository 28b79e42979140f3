/*
 * Checks when ads are turned on or off and where the banner window goes, driving the app through
 * the Host helper under Robolectric. Tests set com.b.a.a.a.d.purchases, com.b.a.a.a.d.setupFails
 * or IapPlugin fields before a start, then read the result from the startprogram flag and
 * AppStickerService.purchaseNeeded. The banner tests find the ad window among Host's windows and
 * compare it with the grid's layout.
 */
package com.Solvatra.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class AdsTest {
    private final Host host = new Host();

    private startprogram app() {
        return (startprogram) host.app;
    }

    @Test
    public void theFirstStartsPurchaseCheckTurnsAdsOnWhenUnpaid() {
        // Ads are set off first, so a true result can only come from the start-up check.
        app().setAdsEnabled(false);
        host.startApp();
        assertTrue(app().isAdsEnabled());
        assertTrue(AppStickerService.purchaseNeeded);
    }

    @Test
    public void anOwnedItemTurnsAdsOff() {
        // Ads are left at their default of on, so a false result comes from the owned item.
        com.b.a.a.a.d.purchases.add("bojagi");
        host.startApp();
        assertFalse(app().isAdsEnabled());
        assertFalse(AppStickerService.purchaseNeeded);
    }

    @Test
    public void aFailedSetupTurnsAdsOn() {
        com.b.a.a.a.d.setupFails = true;
        app().setAdsEnabled(false);
        host.startApp();
        assertTrue(app().isAdsEnabled());
        assertTrue(AppStickerService.purchaseNeeded);
    }

    private void checkInApp(boolean adsBefore) {
        // The flag is set opposite to the expected result, and settle lets the check finish and
        // the activity close itself.
        app().setAdsEnabled(adsBefore);
        inappchk activity = host.launch(new Intent(host.app, inappchk.class));
        host.settle();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void inappchkTurnsAdsOnWhenUnpaidOrOnAnErrorAndOffForAValidProduct() {
        checkInApp(false);
        assertTrue(app().isAdsEnabled());
        assertTrue(AppStickerService.purchaseNeeded);

        com.skplanet.dodo.IapPlugin.validity = 30;
        checkInApp(true);
        assertFalse(app().isAdsEnabled());
        assertFalse(AppStickerService.purchaseNeeded);

        // validity is still 30 from the step before, so this shows that an error code wins over a
        // valid product.
        com.skplanet.dodo.IapPlugin.errorCode = "9100";
        checkInApp(false);
        assertTrue(app().isAdsEnabled());
    }

    private View banner() {
        for (View window : Host.windows()) {
            if (window instanceof AdView) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void theBannerShowsBesideTheOpenGridAndStopsWhenItClosesOrTheListOpens() {
        host.startApp();
        host.swipeEdge();
        WindowManager.LayoutParams grid = AppStickerService.gridParams;
        // The banner's y must differ from the grid's y by more than half the grid's height: with
        // grid.y 200 and height 400, a banner at y 350 fails and one at 450 passes.
        assertTrue(Math.abs(Host.attributes(banner()).y - grid.y) > grid.height / 2);

        host.click("Close");
        // The banner service itself is stopped, not only its window.
        assertFalse(host.services.containsKey(ad_view.class.getName()));
        assertNull(banner());

        host.swipeEdge();
        assertTrue(banner() != null);
        host.click("Menu");
        assertNull(banner());
    }

    @Test
    public void aSwipeWithSeveralMovesPastTheThresholdOpensTheGridWithItsBanner() {
        host.startApp();
        host.swipeEdge(500, 100, 350, 100, 300, 100, 250, 100);
        assertTrue(Host.shown(Host.window(R.id.gridview)));
        assertTrue(banner() != null);
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp-mdpi")
    public void theBannerStopsItselfWhenItFitsNeitherAboveNorBelow() {
        host.startApp();
        host.swipeEdge();
        assertFalse(host.services.containsKey(ad_view.class.getName()));
        assertNull(banner());
    }

    @Test
    public void noBannerServiceStartsWithAdsOff() {
        com.b.a.a.a.d.purchases.add("bojagi");
        host.startApp();
        host.swipeEdge();
        assertFalse(host.services.containsKey(ad_view.class.getName()));
    }

    @Test
    public void firstrunviewShowsItsBannerOnlyWithAdsOn() {
        firstrunview withAds = host.launch(new Intent(host.app, firstrunview.class));
        assertEquals(1, ((ViewGroup) withAds.findViewById(R.id.adView)).getChildCount());
        // Each launch reads the flag when it builds its screen, so the flag is changed between the
        // two launches.
        app().setAdsEnabled(false);
        firstrunview without = host.launch(new Intent(host.app, firstrunview.class));
        assertEquals(0, ((ViewGroup) without.findViewById(R.id.adView)).getChildCount());
    }
}
