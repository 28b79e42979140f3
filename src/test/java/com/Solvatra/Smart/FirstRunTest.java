/*
 * Tests the first launch of AppstickerActivity and the firstrunview tutorial screen under
 * Robolectric on a 360 by 740 dp screen. Host installs apps, launches activities and reads or
 * writes the stored grid. The tests check which services start or stop, what goes into the grid,
 * which edge markers are shown as overlay windows and what the user is asked. overlayChecked wraps
 * the window manager so that a missing overlay permission fails as it does on a device.
 */
package com.Solvatra.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class FirstRunTest {
    private final Host host = new Host();

    @Test
    public void firstLaunchStartsTheServiceFillsTheGridAndOpensTheTutorial() {
        host.installApp("com.example.mail", "Mail");
        host.installApp("com.example.camera", "Camera");
        // Granting the overlay permission first lets the launch take its normal path instead of
        // asking.
        ShadowSettings.setCanDrawOverlays(true);

        AppstickerActivity activity = host.launch(new Intent(host.app, AppstickerActivity.class));

        assertEquals(AppStickerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The grid is read back as one comma-joined string of app labels, here in install order.
        assertEquals(List.of("Mail,Camera"), host.readGrid());
        assertEquals(firstrunview.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFirstRunTakesAtMostSixteenOwnLauncherTasksAndASecondLaunchKeepsTheGrid() {
        List<String> expected = new ArrayList<>();
        // Twenty apps are installed but only the first sixteen are expected, which fixes sixteen
        // as the cap.
        for (int i = 0; i < 20; i++) {
            host.installApp("com.example.app" + i, "App" + i);
            if (i < 16) {
                expected.add("App" + i);
            }
        }
        ComponentName other = host.installApp("com.example.mail", "Mail");
        // Compose is a second, non-launcher activity of Mail, so a recent task based on it does
        // not count.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(new ComponentName(other.getPackageName(), "com.example.mail.Compose"));
        List<android.app.ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        // The app's own task and the Mail Compose task come ahead of the twenty app tasks, so the
        // expected grid shows that both are skipped, not just pushed past the cap.
        for (String[] task : new String[][] {{host.app.getPackageName(), AppstickerActivity.class.getName()}, {"com.example.mail", "com.example.mail.Compose"}}) {
            android.app.ActivityManager.RecentTaskInfo info = new android.app.ActivityManager.RecentTaskInfo();
            info.baseIntent = new Intent().setComponent(new ComponentName(task[0], task[1]));
            tasks.add(info);
        }
        for (int i = 0; i < 20; i++) {
            android.app.ActivityManager.RecentTaskInfo info = new android.app.ActivityManager.RecentTaskInfo();
            info.baseIntent = new Intent().setComponent(new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main"));
            tasks.add(info);
        }
        shadowOf((android.app.ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
        ShadowSettings.setCanDrawOverlays(true);

        AppstickerActivity activity = host.launch(new Intent(host.app, AppstickerActivity.class));
        // The launch stops AppStickerService first and then the banner service.
        assertEquals(AppStickerService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(ad_view.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(List.of(String.join(",", expected)), host.readGrid());
        // The first run also stores true for button2.
        assertTrue(host.app.getSharedPreferences("button_position", 0).getBoolean("button2", false));
        assertTrue(activity.isFinishing());

        // With a grid already stored, the second launch leaves it as it is.
        host.writeGrid("Mail");
        host.launch(new Intent(host.app, AppstickerActivity.class));
        assertEquals(List.of("Mail"), host.readGrid());
    }

    /** The window manager as the system runs it: an overlay window needs the overlay permission. */
    static Object overlayChecked(Context context, String name, Object service) {
        // The app's own calls are checked; the framework's, such as a dialog's window, need the plain one.
        if (!Context.WINDOW_SERVICE.equals(name) || new Throwable().getStackTrace()[2].getClassName().startsWith("android.")) {
            return service;
        }
        // Only addView is checked, and every other WindowManager call goes straight to the real
        // service.
        return Proxy.newProxyInstance(context.getClassLoader(), new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
            // Window types at or above FIRST_SYSTEM_WINDOW include the overlay types, which need
            // the permission.
            if (method.getName().equals("addView") && ((WindowManager.LayoutParams) args[1]).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                    && !Settings.canDrawOverlays(context)) {
                throw new WindowManager.BadTokenException("permission denied for window type");
            }
            try {
                return method.invoke(service, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // Rethrows the real service's own exception instead of the reflection wrapper.
                throw e.getCause();
            }
        });
    }

    /**
     * These subclasses only route getSystemService through overlayChecked, and nothing else about
     * the screens changes.
     */
    public static class OverlayCheckedAppstickerActivity extends AppstickerActivity {
        @Override
        public Object getSystemService(String name) {
            return overlayChecked(this, name, super.getSystemService(name));
        }
    }

    public static class OverlayCheckedFirstrunview extends firstrunview {
        @Override
        public Object getSystemService(String name) {
            return overlayChecked(this, name, super.getSystemService(name));
        }
    }

    @Test
    public void withoutTheOverlayPermissionItAsksAndARefusalShowsTheRationale() {
        ActivityController<OverlayCheckedAppstickerActivity> controller = Robolectric.buildActivity(OverlayCheckedAppstickerActivity.class).setup();
        Activity activity = controller.get();
        // Setup without the permission ends in a request for the overlay settings screen for this
        // package.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        assertEquals("package:" + host.app.getPackageName(), ask.getDataString());

        // Cancelling the first request brings up the rationale, and its positive button asks
        // again.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This app needs permissions to use.", shadowOf(rationale).getMessage());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The same intent serves as the second result, and this time the negative button closes
        // the activity.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static boolean shownMarker(ImageView marker) {
        // A marker counts as shown only if its window is attached and has a width, so a window
        // added with zero width does not count.
        return Host.windows().contains(marker) && Host.attributes(marker).width > 0;
    }

    @Test
    public void firstrunviewMarksTheChosenEdgesWhileItIsInFront() {
        // Edges 3 and 8 are chosen, so of the 11 markers exactly those two show.
        host.app.getSharedPreferences("button_position", 0).edit().putBoolean("button3", true).putBoolean("button8", true).commit();
        ActivityController<firstrunview> controller = Robolectric.buildActivity(firstrunview.class).setup();
        ImageView[] markers = ReflectionHelpers.getField(controller.get(), "buttons");
        for (int i = 0; i < 11; i++) {
            assertEquals("marker " + i, i == 3 || i == 8, shownMarker(markers[i]));
        }
        // Pausing removes the marker windows, and resuming adds them back once the looper has run.
        controller.pause();
        assertFalse(Host.windows().contains(markers[3]));
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shownMarker(markers[3]));
    }

    @Test
    public void firstrunviewWithoutTheOverlayPermissionShowsNoMarkersUntilItIsGranted() {
        ActivityController<OverlayCheckedFirstrunview> controller = Robolectric.buildActivity(OverlayCheckedFirstrunview.class).setup();
        ImageView[] markers = ReflectionHelpers.getField(controller.get(), "buttons");
        // Without the permission no marker window is attached, not even the fallback marker 2.
        assertFalse(Host.windows().contains(markers[2]));
        controller.pause();
        // The permission is granted while paused, as when the user comes back from the settings
        // screen.
        ShadowSettings.setCanDrawOverlays(true);
        controller.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shownMarker(markers[2]));
    }

    @Test
    public void firstrunviewShowsTheFallbackMarkerWhenNoneIsChosen() {
        ImageView[] markers = ReflectionHelpers.getField(Robolectric.buildActivity(firstrunview.class).setup().get(), "buttons");
        for (int i = 0; i < 11; i++) {
            // With no edge stored, marker 2 is the only one shown.
            assertEquals("marker " + i, i == 2, shownMarker(markers[i]));
        }
    }

    @Test
    public void theTutorialButtonOpensTheVideoForTheLanguageOrSaysYouTubeIsMissing() {
        // Checking activities makes a start with no matching activity fail, which the screen
        // reports with a toast.
        shadowOf(host.app).checkActivities(true);
        firstrunview activity = Robolectric.buildActivity(firstrunview.class).setup().get();
        activity.findViewById(R.id.first_view_youtube).performClick();
        assertEquals("YouTube not found", ShadowToast.getTextOfLatestToast());

        ComponentName youtube = new ComponentName("com.example.youtube", "com.example.youtube.Watch");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(youtube);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("vnd.youtube");
        // An activity that handles VIEW intents with the vnd.youtube scheme now resolves the
        // button's intent.
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(youtube, filter);
        activity.findViewById(R.id.first_view_youtube).performClick();
        assertEquals("vnd.youtube:mMqYjVJ28pY", shadowOf(activity).getNextStartedActivity().getDataString());

        // The ko locale switches the button to a different video id.
        RuntimeEnvironment.setQualifiers("ko");
        firstrunview korean = Robolectric.buildActivity(firstrunview.class).setup().get();
        korean.findViewById(R.id.first_view_youtube).performClick();
        assertEquals("vnd.youtube:9povnmQbOuw", shadowOf(korean).getNextStartedActivity().getDataString());
    }
}
