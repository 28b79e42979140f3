/*
 * Stands in for the Android system around the app under Robolectric. It installs fake launcher
 * apps with icons and recent tasks, builds the activities and services the app starts through
 * Robolectric controllers, and tears them down when they finish or stop. settle is the pump: it
 * idles the main looper and serves queued starts and stops until a round does nothing new. The
 * static helpers find overlay windows through the shadow window manager, read and write grid_list
 * in the page form the tests use, and synthesise touches and key presses.
 */
package com.Solvatra.Smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the start and the tests: installed apps, recent tasks, and the system's
 * running of the services and activities this app starts.
 */
class Host {
    /**
     * The same application instance that the app itself runs in.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one controller per service class name, so later starts reach the same instance, as on
     * a device.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Live activities in launch order; top returns the last one.
     */
    final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Activities the app started that belong to other apps or the system. */
    final List<Intent> external = new ArrayList<>();
    /**
     * Accumulated across installs, because setRecentTasks replaces the whole list on each call.
     */
    private final List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();

    /**
     * Each test builds one Host, so this reset runs before every test.
     */
    Host() {
        // A new process: the app's static state as it starts.
        for (String field : new String[] {"menuShown", "dialogShown", "settingsOpen", "purchaseNeeded", "reloadPending", "removeOverlayRequested"}) {
            // Every flag named here starts out false.
            ReflectionHelpers.setStaticField(AppStickerService.class, field, false);
        }
        // gridParams holds the grid's layout params, which the tests read directly; clearing it
        // drops the previous test's window state.
        ReflectionHelpers.setStaticField(AppStickerService.class, "gridParams", null);
        ReflectionHelpers.setStaticField(AppStickerService.class, "bgColor", -1);
        ReflectionHelpers.setStaticField(AppStickerService.class, "lastBgColor", -1);
        AppstickerActivity.callPhoneDenied = true;
        AppstickerActivity.overlayDenied = true;
        AppstickerActivity.needsPermissionCheck = false;
        firstrunview.instance = null;
        com.b.a.a.a.d.setupFails = false;
        com.b.a.a.a.d.purchases.clear();
        com.skplanet.dodo.IapPlugin.validity = 0;
        com.skplanet.dodo.IapPlugin.errorCode = null;
        PreferencesActivity.activity = null;
        // The phone has been up a while, as a real one has.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // HTTP stays on this machine: nothing listens here unless a test starts the dialog server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        // Background work of AsyncTasks runs at once, so a settle sees its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // This app also gets a blank 48 by 48 icon, like the fake apps, so its own launcher entry
        // has an icon.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    /** Installs an app with a launcher activity and an icon, and puts it in the recent tasks. */
    ComponentName installApp(String packageName, String label) {
        // The activity name is the package plus .Main, which matches what writeGrid stores.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The label is set on the application here and on its activity below.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes the activity appear in launcher queries.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
        tasks.add(task);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
        return component;
    }

    /** Launches an activity of this app as the launcher or the system does. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T launch(Intent intent) {
        try {
            // The component's class must be on the test classpath; otherwise this fails with
            // IllegalStateException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            // The controller is recorded before setup, so an activity that finishes during its own
            // setup is still torn down by settle.
            activities.add(controller);
            // setup drives the activity through create, start and resume until it is visible.
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a service of this app as the system does: created once, then told each start. */
    @SuppressWarnings("unchecked")
    <T extends Service> T startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            // A later start of the same class skips create.
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            // Each start delivers its intent to onStartCommand with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs what the app asked of the system until nothing is left: started and stopped services,
     * started activities of this app, finished activities and stopped services torn down.
     */
    void settle() {
        // At most ten rounds run, so an app that keeps starting things cannot hang a test.
        for (int round = 0; round < 10; round++) {
            // Posted work runs first, so anything it queues is served in the same round.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent intent;
            // Stops are served before starts, so a stop and a start queued together end with a
            // freshly created instance.
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                // A stop without a component, or for a service never started here, is dropped.
                ServiceController<? extends Service> controller = intent.getComponent() == null ? null : services.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Services of other packages are never run.
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    startService(intent);
                    busy = true;
                }
            }
            for (Map.Entry<String, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
                // A service that called stopSelf is also destroyed here.
                if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                    services.remove(entry.getKey());
                    entry.getValue().destroy();
                }
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(intent);
                    busy = true;
                } else {
                    // Activities of other apps are only recorded, never launched.
                    external.add(intent);
                }
            }
            // Iterates over a copy because the loop removes entries.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    activities.remove(controller);
                    // Torn down in the lifecycle order that a finishing activity follows.
                    controller.pause().stop().destroy();
                    busy = true;
                }
            }
            // A round that started or finished nothing ends the pump.
            if (!busy) {
                return;
            }
        }
    }

    /** Grants the overlay permission as a user does and launches the app as the launcher does. */
    AppStickerService startApp() {
        ShadowSettings.setCanDrawOverlays(true);
        launch(new Intent(app, AppstickerActivity.class));
        // settle runs the service that the activity starts, so service() can find it.
        settle();
        return service();
    }

    AppStickerService service() {
        // Throws NullPointerException if the service has not been started.
        return (AppStickerService) services.get(AppStickerService.class.getName()).get();
    }

    /** Swipes the first edge button that has a size, past the 100 px threshold. */
    void swipeEdge() {
        // Moves 150 px to the left at a steady y of 100.
        swipeEdge(500, 100, 350, 100);
    }

    /** Touches the first edge button that has a size with a down, these moves and an up. */
    void swipeEdge(float... xy) {
        for (View view : windows()) {
            // Edge buttons are ImageView windows; one whose applied width is 0 is hidden and
            // skipped.
            if (view instanceof ImageView && attributes(view).width > 0) {
                touch(view, xy);
                settle();
                return;
            }
        }
        throw new AssertionError("no edge button");
    }

    /** The first window holding a view with this id. */
    static View window(int id) {
        // Returns null when no window holds the id, so chained calls then fail with
        // NullPointerException.
        for (View view : windows()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    /** Clicks the first view in any window that shows this text. */
    void click(String text) {
        for (View window : windows()) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case, so the
            // exact comparison below picks the right view.
            window.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (((TextView) view).getText().toString().equals(text)) {
                    view.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** Clicks a view of the window that holds the other id. */
    void click(int windowId, int viewId) {
        // A missing window or view ends in NullPointerException.
        window(windowId).findViewById(viewId).performClick();
        settle();
    }

    /** The labels on the grid's shown page. */
    static List<String> labels() {
        ViewGroup grid = window(R.id.gridview).findViewById(R.id.gridview);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each grid cell holds its label in the view tagged text.
            labels.add(((TextView) grid.getChildAt(i).findViewWithTag("text")).getText().toString());
        }
        return labels;
    }

    /** Writes grid_list as the app stores it: a page is an "add" marker, then its apps' labels. */
    void writeGrid(String... pages) {
        // Marks first_run as false together with the grid, which is the state of an app that has
        // run before.
        app.getSharedPreferences("first_run", 0).edit().putBoolean("first_run", false).commit();
        SQLiteDatabase db = new GridListDbHelper(app).getWritableDatabase();
        // All pages are dropped first, so a call with no arguments leaves the table empty.
        db.execSQL("DELETE FROM grid_list");
        for (int page = 0; page < pages.length; page++) {
            // Each page opens with a marker row whose name, package and class are all add; page
            // numbers are zero-based.
            db.execSQL("INSERT INTO grid_list VALUES (?, 'add', 'add', 'add', 0, 0)", new Object[] {page});
            // An empty string gives a page that has only its marker.
            for (String label : pages[page].isEmpty() ? new String[0] : pages[page].split(",")) {
                // Example: Camera becomes com.example.camera with activity
                // com.example.camera.Main, which matches installApp.
                String pkg = "com.example." + label.toLowerCase();
                db.execSQL("INSERT INTO grid_list VALUES (?, ?, ?, ?, 0, 0)", new Object[] {page, label, pkg, pkg + ".Main"});
            }
        }
        db.close();
    }

    /** grid_list read back in the same form. */
    List<String> readGrid() {
        SQLiteDatabase db = new GridListDbHelper(app).getReadableDatabase();
        // No ORDER BY is given: each marker row starts a new page, and the item rows after it are
        // joined onto that page.
        Cursor cursor = db.rawQuery("SELECT gpage, gappname FROM grid_list", null);
        List<String> pages = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Example: the rows add, Mail, add, add, Camera, Notes read back as Mail, then an
            // empty page, then Camera,Notes.
            if (cursor.getString(1).equals("add")) {
                pages.add("");
            } else {
                // An item row before any marker would make last -1 and throw.
                int last = pages.size() - 1;
                pages.set(last, pages.get(last).isEmpty() ? cursor.getString(1) : pages.get(last) + "," + cursor.getString(1));
            }
        }
        cursor.close();
        db.close();
        return pages;
    }

    /** The grid's page indicator. */
    static String indicator() {
        return ((TextView) window(R.id.gridview).findViewById(R.id.current_page_title)).getText().toString();
    }

    /** Whether a window is shown: visible with a size. */
    static boolean shown(View window) {
        // A window counts as hidden when it is invisible or when its applied width is 0.
        return window.getVisibility() == View.VISIBLE && attributes(window).width != 0;
    }

    /** Presses and releases a key on a view. */
    static void key(View view, int keyCode) {
        // Sent straight to the view, down then up, with no time between them.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The activity on top, or null. */
    Activity top() {
        // The last launched activity that has not yet been torn down.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The overlay and activity windows, in the order they were added. */
    static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Returns a copy, so callers can iterate while windows are added or removed.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
    }

    /** The window's own copy of its attributes, as the window manager last took them. */
    static WindowManager.LayoutParams attributes(View window) {
        // Read by reflection from the ViewRootImpl; a detached view has no ViewRootImpl, and the
        // read fails.
        return ReflectionHelpers.getField(window.getViewRootImpl(), "mWindowAttributes");
    }

    /**
     * Presses at a point with the down time and the event time both set to now; nothing is lifted
     * until touchUp.
     */
    static void touchDown(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Moves to a point and lifts there. */
    static void touchUp(View view, float x, float y) {
        // The move and the up share one timestamp, so no time passes between them.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Touches a view with a down, the given moves and an up at the last point. */
    static void touch(View view, float... xy) {
        // xy holds x,y pairs: the first pair is the down, the rest are moves, and the up repeats
        // the last pair; an odd length runs past the end of the array.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            // Times advance 10 ms per array index; for example, touch(v, 500, 100, 350, 100) gives
            // a down at t, a move to 350 at t+20 and an up at t+40.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }
}
