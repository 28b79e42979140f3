/*
 * Checks WidgetSticker, the activity that hosts app widgets kept in WidgetStore. A widget is made
 * real for the test by binding its id to a fake clock provider in Robolectric's AppWidgetManager
 * and writing a matching row to the store; the activity then draws one AppWidgetHostView per
 * stored row in its widgets container. Picking goes through an activity result that carries the
 * allocated widget id, a long press deletes, and the store is counted after each step to tell the
 * view apart from what was saved.
 */
package com.Solvatra.Smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class WidgetStickerTest {
    private final Host host = new Host();

    /**
     * A minimal provider info, with a component and a labelled ActivityInfo, enough for the host
     * to build a view for a bound id.
     */
    private AppWidgetProviderInfo provider() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = "com.example.clock";
        info.providerInfo.nonLocalizedLabel = "Clock";
        return info;
    }

    /**
     * Counts the stored rows of kind 0, the kind every test here inserts.
     */
    private int storedWidgets() {
        WidgetStore store = new WidgetStore(host.app);
        store.open();
        Cursor cursor = store.getWidgetsByKind(0);
        int count = cursor.getCount();
        cursor.close();
        store.close();
        return count;
    }

    private static ViewGroup widgets(Activity activity) {
        return activity.findViewById(R.id.widgets);
    }

    @Test
    public void theGridsWidgetItemOpensTheStoredWidgets() {
        host.installApp("com.example.mail", "Mail");
        shadowOf(AppWidgetManager.getInstance(host.app)).addBoundWidget(7, provider());
        WidgetStore store = new WidgetStore(host.app);
        store.open();
        // The store row uses id 7, the same id bound above, so the activity can build its view.
        store.insertWidget(7, "Clock", "com.example.clock", 0, 0, 0);
        store.close();
        host.startApp();
        host.swipeEdge();
        host.click("Menu");
        host.click(R.id.glist, R.id.add_img);
        host.click(host.app.getString(R.string.menu_select_widget_label));
        // The grid's second label is the widgets item added from the menu, after Mail.
        assertEquals("Widgets", Host.labels().get(1));

        ((ViewGroup) Host.window(R.id.gridview).findViewById(R.id.gridview)).getChildAt(1).performClick();
        host.settle();

        Activity top = host.top();
        assertTrue(top instanceof WidgetSticker);
        assertEquals(1, widgets(top).getChildCount());
        assertTrue(widgets(top).getChildAt(0) instanceof AppWidgetHostView);
    }

    @Test
    public void aPickedWidgetIsStoredAndShownAndACancelledPickStoresNothing() {
        WidgetSticker activity = host.launch(new Intent(host.app, WidgetSticker.class));
        activity.findViewById(R.id.add_widget).performClick();
        // The pick request carries the widget id the activity allocated; the test binds that id
        // before answering, as the system would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadowOf(AppWidgetManager.getInstance(host.app)).addBoundWidget(id, provider());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(1, widgets(activity).getChildCount());
        assertEquals(1, storedWidgets());

        activity.findViewById(R.id.add_widget).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick sends no data, and the row count stays at the one widget picked before.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(1, storedWidgets());

        // A second launch rebuilds its views from the store alone, so the saved widget shows
        // again.
        WidgetSticker again = host.launch(new Intent(host.app, WidgetSticker.class));
        assertEquals(1, widgets(again).getChildCount());
    }

    @Test
    public void aLongPressRemovesTheWidget() {
        shadowOf(AppWidgetManager.getInstance(host.app)).addBoundWidget(7, provider());
        WidgetStore store = new WidgetStore(host.app);
        store.open();
        store.insertWidget(7, "Clock", "com.example.clock", 0, 0, 0);
        store.close();
        WidgetSticker activity = host.launch(new Intent(host.app, WidgetSticker.class));

        // A long press must drop both the view and its stored row.
        widgets(activity).getChildAt(0).performLongClick();

        assertEquals(0, widgets(activity).getChildCount());
        assertEquals(0, storedWidgets());
    }
}
