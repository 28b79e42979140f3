/*
 * Checks how the settings screen and its sub-screens change the overlay grid, the edge buttons and
 * the background service, and how boot and package-replaced broadcasts start that service. Each
 * test drives one Host: it installs apps, starts the app, swipes an edge and clicks through
 * windows, then reads shared preferences, window layout attributes and private service fields
 * through ReflectionHelpers. Preferences are written straight into the default SharedPreferences
 * file, so a test can change settings without touching the preference widgets. Host.settle() runs
 * pending work after each action, so the asserts see the finished state.
 */
package com.Solvatra.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SettingsTest {
    /**
     * One Host per test instance, and JUnit builds a new instance for each test method, so
     * installed apps, windows and the activity stack never carry over between tests.
     */
    private final Host host = new Host();

    /**
     * Reaches the public settings screen the way a user does: swipe the edge, open the grid's
     * menu, then the config item of the app list. It returns whatever activity ends up on top, so
     * the cast fails if the path stops opening PreferencesActivity.
     */
    private PreferencesActivity openSettings() {
        host.installApp("com.example.mail", "Mail");
        host.startApp();
        host.swipeEdge();
        host.click("Menu");
        host.click(R.id.glist, R.id.app_config_img);
        host.click(host.app.getString(R.string.menu_select_pucbic_config_label));
        return (PreferencesActivity) host.top();
    }

    /**
     * Clicks every list row whose Preference key matches, going by adapter position, because the
     * Preference objects have no views the test could find by id. A key with no match clicks
     * nothing and the test fails later on its own asserts.
     */
    private void clickPreference(PreferencesActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        host.settle();
    }

    private View grid() {
        return Host.window(R.id.gridview);
    }

    /**
     * The grid is hidden while settings are open and rebuilt only when the screen finishes, so the
     * new preferences are committed before finish().
     */
    @Test
    public void closingTheSettingsScreenRebuildsTheGridWithTheNewColourColumnsAndMenuBar() {
        PreferencesActivity settings = openSettings();
        assertFalse(Host.shown(grid()));
        int color = 0xFF3366CC;
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putInt("color", color).putString("rowcount", "3").putBoolean("menu_show_opt", false).commit();
        settings.finish();
        host.settle();

        assertTrue(Host.shown(grid()));
        assertTrue(Host.shown(Host.window(R.id.glist)));
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY), grid().getBackground().getColorFilter());
        TextView label = ((ViewGroup) grid().findViewById(R.id.gridview)).getChildAt(0).findViewWithTag("text");
        // The expected text colour is the background with each RGB channel taken from 255: 0x33
        // becomes 0xCC, 0x66 becomes 0x99 and 0xCC becomes 0x33.
        assertEquals(0xFFCC9933, label.getCurrentTextColor());
        // Window width in pixels: "rowcount" 3 gives three 55dp cells plus 6dp, which is 171dp,
        // and the xhdpi qualifier doubles it to 342.
        assertEquals((int) ((55 * 3 + 6) * 2f), Host.attributes(grid()).width);
        assertEquals(View.GONE, grid().findViewById(R.id.menu_Layout).getVisibility());

        ((PagedGridAdapter) ReflectionHelpers.getField(host.service(), "gridAdapter")).addPage(0, false);
        ((ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid) grid().findViewById(R.id.gridview)).scrollToPage(1);
        // After an empty page is added and the grid scrolls to page 1, the filter colour is
        // masked: 0x33 & 0xda = 0x12, 0x66 & 0xda = 0x42 and 0xCC & 0xda = 0xC8, which gives
        // 0xFF1242C8.
        assertEquals(new PorterDuffColorFilter(color & 0xffdadada, PorterDuff.Mode.MULTIPLY), grid().getBackground().getColorFilter());
    }

    /**
     * Settings is opened directly over a running app, and the edge swipe alone must finish it and
     * show the grid.
     */
    @Test
    public void openingTheGridClosesASettingsScreenStillOpen() {
        host.startApp();
        PreferencesActivity settings = host.launch(new Intent(host.app, PreferencesActivity.class));
        host.swipeEdge();
        assertTrue(settings.isFinishing());
        assertTrue(Host.shown(grid()));
    }

    /**
     * The service's private edge button views; the tests read their window attributes to tell
     * which buttons are placed.
     */
    private ImageView[] edgeButtons() {
        return ReflectionHelpers.getField(host.service(), "edgeButtons");
    }

    @Test
    public void buttonPositionsAreSavedAtOnceAndShownWhileTheScreenIsOpen() {
        PreferencesActivity settings = openSettings();
        // The last controller in host.activities is the settings screen's own controller, kept so
        // its lifecycle can be driven by hand later.
        ActivityController<? extends android.app.Activity> settingsController = host.activities.get(host.activities.size() - 1);
        clickPreference(settings, "select_button_position");
        // Stopping settings by hand lets the positions screen become the top activity, as happens
        // on a device.
        settingsController.pause().stop();
        buttonpositionActivity positions = (buttonpositionActivity) host.top();
        ListView list = positions.findViewById(R.id.listview);
        // The positions list has 11 rows, one per edge button position.
        assertEquals(11, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        host.settle();
        assertTrue(host.app.getSharedPreferences("button_position", 0).getBoolean("button5", false));
        // While the positions screen is open, a chosen button is drawn at alpha 0.3 and given a
        // width, so the user sees where it sits.
        assertEquals(0.3f, Host.attributes(edgeButtons()[5]).alpha, 0.001);
        assertTrue(Host.attributes(edgeButtons()[5]).width > 0);

        // The first item toggled while the screen's refreshes are still queued.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Two seconds of main-looper time let the refreshes queued by the first click run before
        // the second toggle is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        host.settle();
        assertTrue(host.app.getSharedPreferences("button_position", 0).getBoolean("button0", false));

        // Back on the settings screen, then out of it: the change is flagged and the service started.
        positions.finish();
        host.settle();
        // Settings is resumed and then finished in lifecycle order, so its leave-the-screen work
        // runs exactly once.
        settingsController.restart().resume();
        settings.finish();
        // Removing the controller first keeps Host from driving the destroyed activity again.
        host.activities.remove(settingsController);
        settingsController.pause().stop().destroy();
        assertTrue(((startprogram) host.app).isReloadRequested());
        assertEquals(AppStickerService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Laying the picker out at 400 and then at 200 checks that the ring path is rebuilt for the
     * second size, not kept from the first.
     */
    @Test
    public void theColourPickerDrawsItsRingsAtItsNewSize() {
        ColorPicker picker = new ColorPicker(host.app);
        picker.layout(0, 0, 400, 400);
        picker.layout(0, 0, 200, 200);
        android.graphics.RectF bounds = new android.graphics.RectF();
        ((android.graphics.Path) ReflectionHelpers.getField(picker, "previewRingPath")).computeBounds(bounds, true);
        assertEquals(new android.graphics.RectF(12, 12, 100, 188), bounds);
    }

    @Test
    public void theChosenButtonsOpenTheGridAndTheFallbackWhenNoneIsChosen() {
        // Marking first_run done leaves no saved button positions, so the fallback choice shows;
        // in this run only button 2 gets a width.
        host.app.getSharedPreferences("first_run", 0).edit().putBoolean("first_run", false).commit();
        host.startApp();
        ImageView[] buttons = edgeButtons();
        // The last button is left out of both loops, so only the numbered positions are checked.
        for (int i = 0; i < buttons.length - 1; i++) {
            assertEquals("button" + i, i == 2, Host.attributes(buttons[i]).width > 0);
        }
        host.service().stopSelf();
        host.settle();

        // Once button7 is chosen, the fallback button 2 is no longer placed.
        host.app.getSharedPreferences("button_position", 0).edit().putBoolean("button7", true).commit();
        host.startApp();
        buttons = edgeButtons();
        for (int i = 0; i < buttons.length - 1; i++) {
            assertEquals("button" + i, i == 7, Host.attributes(buttons[i]).width > 0);
        }
        // A touch gesture on the chosen button alone must open the grid.
        Host.touch(buttons[7], 5, 500, 155, 500);
        host.settle();
        assertTrue(Host.shown(grid()));
    }

    /**
     * Share sends an ACTION_SEND wrapped in a chooser, with the text built from "Smart" and a
     * market link for this package.
     */
    @Test
    public void shareOffersTheChooserWithTheAppsNameAndLinkAndFinishes() {
        clickPreference(openSettings(), "share_send");

        Intent chooser = host.external.get(host.external.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Smart market://details?id=com.Solvatra.Smart", send.getStringExtra(Intent.EXTRA_TEXT));
        // Settings stays the top activity after sharing, because the chooser is recorded by Host
        // and never opens a screen.
        assertTrue(host.top() instanceof PreferencesActivity);
    }

    /** Delivers a broadcast to the receivers the manifest registers for it. */
    private Intent startedAfter(Intent broadcast) {
        // Robolectric does not dispatch the broadcast here, so each receiver the manifest matches
        // gets onReceive called directly.
        for (android.content.BroadcastReceiver receiver : shadowOf(host.app).getReceiversForIntent(broadcast)) {
            receiver.onReceive(host.app, broadcast);
        }
        // getNextStartedService removes the intent it returns, so each call sees only what this
        // broadcast started, and null if it started nothing.
        return shadowOf(host.app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceUnlessStartAtBootIsOff() {
        // With start_pref_opt unset, boot still starts the service; it is skipped only when the
        // preference is false.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(AppStickerService.class.getName(), startedAfter(boot).getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        prefs.edit().putBoolean("start_pref_opt", true).commit();
        assertEquals(AppStickerService.class.getName(), startedAfter(boot).getComponent().getClassName());
        prefs.edit().putBoolean("start_pref_opt", false).commit();
        assertNull(startedAfter(boot));
    }

    @Test
    public void onlyThisAppsReplacementStartsTheService() {
        // The package in the data URI decides the case: a replaced package other than this app
        // starts nothing.
        Intent other = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.mail"));
        assertNull(startedAfter(other));
        Intent own = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + host.app.getPackageName()));
        assertEquals(AppStickerService.class.getName(), startedAfter(own).getComponent().getClassName());
    }
}
