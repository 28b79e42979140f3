/*
 * Drives the app's overlay grid end to end under Robolectric, with Host standing in for the
 * system. Each test seeds the grid_list table and the grid_position preferences, starts the app so
 * its service adds the overlay windows, and opens the grid with an edge swipe. It then works the
 * grid with touches, keys and clicks, and checks the shown page, the page indicator, toasts,
 * dialogs and what is written back. Host.settle must run after any action that makes the app start
 * or stop services or activities; the click and swipe helpers already call it.
 */
package com.Solvatra.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * At xhdpi the 360 by 740 dp screen is 720 by 1480 px, and the window position checks below are
 * bounded by that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class GridTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh Host, and its
     * constructor resets the app's static state.
     */
    private final Host host = new Host();

    @Before
    public void installApps() {
        // writeGrid turns a label into com.example plus the lowercased label, so these three
        // labels resolve to installed launcher apps.
        host.installApp("com.example.mail", "Mail");
        host.installApp("com.example.camera", "Camera");
        host.installApp("com.example.notes", "Notes");
    }

    /**
     * Reads by reflection a view that the service keeps in the named field; the key tests dispatch
     * their keys straight to that view.
     */
    private View keyCatcher(String field) {
        return ReflectionHelpers.getField(host.service(), field);
    }

    private ViewGroup grid() {
        return Host.window(R.id.gridview).findViewById(R.id.gridview);
    }

    @Test
    public void aSwipeOpensTheSavedPageAndBackOrCloseHidesItAndSavesThePages() {
        host.writeGrid("Mail", "", "Camera,Notes");
        // mpage is zero-based, so 2 selects the third page, which the indicator shows as "3 / 3".
        host.app.getSharedPreferences("grid_position", 0).edit().putInt("mpage", 2).commit();
        host.startApp();
        // The grid window already exists at this point but is not shown until the edge is swiped.
        assertFalse(Host.shown(Host.window(R.id.gridview)));

        host.swipeEdge();
        assertTrue(Host.shown(Host.window(R.id.gridview)));
        assertEquals("3 / 3", Host.indicator());
        assertEquals(List.of("Camera", "Notes"), Host.labels());
        // A rightward swipe goes back one page, and the new zero-based index 1 is stored at once
        // rather than only on close.
        Host.touch(grid(), 50, 50, 300, 50);
        assertEquals("2 / 3", Host.indicator());
        assertEquals(1, host.app.getSharedPreferences("grid_position", 0).getInt("mpage", 0));
        // A leftward swipe goes forward to the third page again.
        Host.touch(grid(), 300, 50, 50, 50);
        assertEquals(List.of("Camera", "Notes"), Host.labels());

        // Emptying grid_list first proves that hiding the grid writes the in-memory pages back,
        // including the empty middle page.
        host.writeGrid();
        Host.key(keyCatcher("keyCatcherView"), KeyEvent.KEYCODE_BACK);
        host.settle();
        assertFalse(Host.shown(Host.window(R.id.gridview)));
        assertEquals(List.of("Mail", "", "Camera,Notes"), host.readGrid());

        // The Close button must save in the same way.
        host.swipeEdge();
        host.writeGrid();
        host.click("Close");
        assertFalse(Host.shown(Host.window(R.id.gridview)));
        assertEquals(List.of("Mail", "", "Camera,Notes"), host.readGrid());
    }

    @Test
    public void aTapStartsTheItemAndAFailedStartKeepsTheGrid() {
        // One page holding Mail and then Gone, so child 1 of the grid is Gone.
        host.writeGrid("Mail,Gone");
        host.installApp("com.example.gone", "Gone");
        // Gone stays installed but has no activity, and with checkActivities on, starting an
        // unresolved activity throws, so tapping Gone fails.
        shadowOf(host.app.getPackageManager()).removeActivity(new ComponentName("com.example.gone", "com.example.gone.Main"));
        shadowOf(host.app).checkActivities(true);
        host.startApp();
        host.swipeEdge();

        grid().getChildAt(1).performClick();
        // A failed start shows click_error_label and leaves the grid open.
        assertEquals(host.app.getString(R.string.click_error_label), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.shown(Host.window(R.id.gridview)));

        grid().getChildAt(0).performClick();
        Intent started = shadowOf(host.app).getNextStartedActivity();
        // Mail's start reaches the shadow application, and the grid closes.
        assertEquals("com.example.mail.Main", started.getComponent().getClassName());
        assertFalse(Host.shown(Host.window(R.id.gridview)));
    }

    /**
     * Reads the labels of the app list window exactly as its adapter holds them.
     */
    private List<String> appList() {
        ListView list = Host.window(R.id.glist).findViewById(R.id.glist);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add((String) list.getAdapter().getItem(i));
        }
        return labels;
    }

    private void addFromList(String label) {
        ListView list = Host.window(R.id.glist).findViewById(R.id.glist);
        // The row is built from the adapter at the label's position, so the label must be in the
        // list; otherwise indexOf gives -1.
        View row = list.getAdapter().getView(appList().indexOf(label), null, list);
        row.findViewById(R.id.btn).performClick();
        host.settle();
    }

    @Test
    public void theAppListShowsEveryLauncherAppSortedAndAddsOneToTheCurrentPage() {
        host.writeGrid("Mail");
        host.startApp();
        host.swipeEdge();
        // The menu key on the grid's key catcher opens the app list.
        Host.key(keyCatcher("keyCatcherView"), KeyEvent.KEYCODE_MENU);
        host.settle();
        assertTrue(Host.shown(Host.window(R.id.glist)));
        // Every launcher app is listed in label order, not just the apps on the grid, and this
        // app's own Smart entry is included.
        assertEquals(List.of("Camera", "Mail", "Notes", "Smart"), appList());

        // The list has its own key catcher: back there closes the list, and the Menu button opens
        // it again.
        Host.key(keyCatcher("menuKeyCatcherView"), KeyEvent.KEYCODE_BACK);
        host.settle();
        host.click("Menu");
        assertTrue(Host.shown(Host.window(R.id.glist)));
        addFromList("Notes");
        // The added app goes to the end of the current page.
        assertEquals(List.of("Mail", "Notes"), Host.labels());
    }

    @Test
    public void aFullPageTakesNoMoreApps() {
        // rowcount lives in the default preferences file, which is named after the package; with 3
        // rows, a page of nine items counts as full.
        host.app.getSharedPreferences(host.app.getPackageName() + "_preferences", 0).edit().putString("rowcount", "3").commit();
        host.writeGrid("Mail,Mail,Mail,Mail,Mail,Mail,Mail,Mail,Mail");
        host.startApp();
        host.swipeEdge();
        host.click("Menu");
        addFromList("Notes");
        assertEquals("page is full.", ShadowToast.getTextOfLatestToast());
        assertEquals(9, Host.labels().size());
    }

    /**
     * Opens the add popup from the app list window and picks the entry that has this string
     * resource.
     */
    private void addMenu(int label) {
        host.click(R.id.glist, R.id.add_img);
        host.click(host.app.getString(label));
    }

    @Test
    public void theAddPopupAddsInsertsAndRemovesPagesAndAddsTheWidgetItem() {
        host.writeGrid("Mail,Camera");
        host.startApp();
        host.swipeEdge();
        host.click("Menu");

        addMenu(R.string.menu_select_page_add_label);
        // Add appends a page after the current one and stays on page 1.
        assertEquals("1 / 2", Host.indicator());
        addMenu(R.string.menu_select_page_insert_label);
        // Insert puts an empty page before the current one and shows it.
        assertEquals("1 / 3", Host.indicator());
        assertEquals(List.of(), Host.labels());
        // An empty page is removed without asking, which leaves Mail and Camera on page 1 of 2.
        addMenu(R.string.menu_select_page_remove_label);
        assertEquals("1 / 2", Host.indicator());
        assertEquals(List.of("Mail", "Camera"), Host.labels());

        addMenu(R.string.menu_select_page_remove_label);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Removing a page that has items asks first, and the message starts with the count of its
        // two items.
        assertEquals("2 " + host.app.getString(R.string.alert_send_str), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle();
        // Cancel keeps both pages.
        assertEquals("1 / 2", Host.indicator());

        addMenu(R.string.menu_select_page_remove_label);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        // OK removes the page, leaving only the empty page that add created.
        assertEquals("1 / 1", Host.indicator());
        assertEquals(List.of(), Host.labels());

        addMenu(R.string.menu_select_widget_label);
        // The widget entry adds one item labelled with widget_name.
        assertEquals(List.of(host.app.getString(R.string.widget_name)), Host.labels());
    }

    @Test
    public void anEmptyPageKeepsTheGridWindowsLayoutSoItSwipesBackAndCloses() {
        host.writeGrid("Mail,Camera,Notes");
        host.startApp();
        host.swipeEdge();
        // The grid window's add image adds an empty page after the only page, giving two pages.
        host.click(R.id.gridview, R.id.add_img);
        View window = Host.window(R.id.gridview);
        // A leftward drag on the window itself, not the grid, moves to the empty page.
        Host.touch(window, 400, 300, 100, 300);
        host.settle();
        assertEquals("2 / 2", Host.indicator());
        assertEquals(List.of(), Host.labels());
        // Even with no items, the title, the menu bar and the close button keep their sizes, so
        // the window still has an area to take touches.
        assertEquals(30, window.findViewById(R.id.current_page_title).getHeight());
        assertEquals(60, window.findViewById(R.id.menu_view).getHeight());
        assertEquals(window.getWidth() / 2, window.findViewById(R.id.close_view).getWidth());

        Host.touch(window, 100, 300, 400, 300);
        host.settle();
        assertEquals("1 / 2", Host.indicator());
        host.click("Close");
        assertFalse(Host.shown(window));
        // Closing from page 1 still saves the trailing empty page.
        assertEquals(List.of("Mail,Camera,Notes", ""), host.readGrid());
    }

    /** A long press on an item, then a drop at a point of the grid. */
    private void drag(int index, float x, float y) {
        // The down lands 5 px inside the item's corner, so the touch starts on that item before
        // the long click.
        View item = grid().getChildAt(index);
        Host.touchDown(grid(), item.getLeft() + 5, item.getTop() + 5);
        item.performLongClick();
        Host.touchUp(grid(), x, y);
        host.settle();
    }

    @Test
    public void dragAndDropSwapsItemsAndMovesThemBetweenPages() {
        // Mail, Camera and Notes sit on the middle page with an empty page on each side, and mpage
        // 1 opens that middle page.
        host.writeGrid("", "Mail,Camera,Notes", "");
        host.app.getSharedPreferences("grid_position", 0).edit().putInt("mpage", 1).commit();
        host.startApp();
        host.swipeEdge();

        View target = grid().getChildAt(2);
        // Dropping item 0 on item 2 swaps Mail and Notes.
        drag(0, target.getLeft() + 5, target.getTop() + 5);
        assertEquals(List.of("Notes", "Camera", "Mail"), Host.labels());
        // A drop left of the grid, at x -10, moves Notes to the previous page.
        drag(0, -10, 5);
        assertEquals(List.of("Camera", "Mail"), Host.labels());
        // A drop 10 px past the grid's right edge moves Mail to the next page.
        drag(1, grid().getWidth() + 10, 5);
        assertEquals(List.of("Camera"), Host.labels());

        host.click("Close");
        // Closing saves each page with the item that was moved to it.
        assertEquals(List.of("Notes", "Camera", "Mail"), host.readGrid());
    }

    @Test
    public void draggingTheTitleOrTheListMovesTheWindowInsideTheScreenPerOrientation() {
        host.startApp();
        host.swipeEdge();
        DisplayMetrics screen = host.app.getResources().getDisplayMetrics();
        // The service's static grid layout params, read live after each move.
        WindowManager.LayoutParams grid = AppStickerService.gridParams;
        // A 5000 px drag to the right overshoots the 720 px screen, so x is clamped.
        Host.touch(Host.window(R.id.gridview).findViewById(R.id.current_page_title), 100, 100, 5100, 100);
        // x is an offset from the screen's center, so the rightmost position is half the screen
        // width less half the window width.
        int right = screen.widthPixels / 2 - grid.width / 2;
        assertEquals(right, grid.x);
        // Portrait positions are stored under mpos_x.
        assertEquals(right, host.app.getSharedPreferences("grid_position", 0).getInt("mpos_x", 0));

        RuntimeEnvironment.setQualifiers("+land");
        host.service().onConfigurationChanged(host.app.getResources().getConfiguration());
        // Landscape keeps its own x, which has not been stored yet and so is 0.
        assertEquals(0, grid.x);
        Host.touch(Host.window(R.id.gridview).findViewById(R.id.current_page_title), 100, 100, -5000, 100);
        // Dragged far left, the landscape x clamps to the negated right limit and is stored under
        // mpos_x2.
        assertEquals(grid.width / 2 - host.app.getResources().getDisplayMetrics().widthPixels / 2,
                host.app.getSharedPreferences("grid_position", 0).getInt("mpos_x2", 0));
        RuntimeEnvironment.setQualifiers("+port");
        host.service().onConfigurationChanged(host.app.getResources().getConfiguration());
        // Back in portrait, the stored mpos_x is restored.
        assertEquals(right, grid.x);

        host.click("Menu");
        View list = Host.window(R.id.glist);
        // the list's header beside its two images
        Host.touch(list, 590, 10, 590, 5010);
        // Dragging the list 5000 px down clamps its y to the bottom, also measured from the
        // center, and stores it in applist_position.
        int bottom = screen.heightPixels / 2 - Host.attributes(list).height / 2;
        assertEquals(bottom, host.app.getSharedPreferences("applist_position", 0).getInt("mpos_y", 0));
    }

    @Test
    public void memoryClearKillsOtherAppsButNeverThisOne() throws InterruptedException {
        // A home activity is registered so that the device has a home screen to resolve.
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(home, filter);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // This app's service runs as pid 5002 and Mail's runs as pid 5001.
        for (String pkg : new String[] {host.app.getPackageName(), "com.example.mail"}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(pkg, pkg + ".Work");
            info.process = pkg;
            info.pid = pkg.equals("com.example.mail") ? 5001 : 5002;
            running.add(info);
        }
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        host.startApp();
        host.swipeEdge();
        host.click("Menu");
        host.click(R.id.glist, R.id.app_config_img);
        host.click(host.app.getString(R.string.memory_clear_label));

        // The clearing runs off the main thread: poll for up to five seconds for Mail's kill, then
        // wait one more second so that a late kill of this app would also show.
        for (int wait = 0; wait < 50 && !ShadowProcess.wasKilled(5001); wait++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        assertTrue(ShadowProcess.wasKilled(5001));
        assertFalse(ShadowProcess.wasKilled(5002));
    }

    @Test
    public void programEndAsksAndOkStopsTheServiceAndItsWindows() {
        host.startApp();
        host.swipeEdge();
        host.click("Menu");
        host.click(R.id.glist, R.id.app_config_img);
        host.click(host.app.getString(R.string.program_end));
        // OK in the confirm dialog stops the service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();

        // settle destroyed the stopped service, and all of its overlay windows are gone.
        assertTrue(host.services.isEmpty());
        assertEquals(List.of(), Host.windows());
    }
}
