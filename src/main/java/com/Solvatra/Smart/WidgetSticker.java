/*
 * Keeps a column of app widgets on screen and in step with a WidgetStore. onCreate rebuilds the
 * column from the stored rows, the add button allocates a fresh widget id and opens the system
 * picker, and onActivityResult either stores and shows the picked widget or frees the id. The
 * widget host listens for updates only between onStart and onStop, and the store stays open from
 * onCreate to onDestroy.
 */
package com.Solvatra.Smart;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Widget screen opened by the grid's widget item. It hosts the app widgets stored with kind 0,
 * adds one through the system's widget pick, and removes one on a long press.
 */
public class WidgetSticker extends Activity {

	/**
	 * Widget ids are allocated under this host id, so stored ids match this host only while the
	 * value stays the same.
	 */
	private static final int HOST_ID = 1024;
	private static final int REQUEST_PICK_WIDGET = 1;

	private AppWidgetManager widgetManager;
	private AppWidgetHost widgetHost;
	private WidgetStore store;
	private LinearLayout widgets;
	/** The id allocated for the pick under way; the pick binds it to the chosen provider. */
	private int pendingWidgetId;

	private void showWidget(final int widgetId) {
		AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(widgetId);
		final AppWidgetHostView view = widgetHost.createView(this, widgetId, info);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The listener captures this view and its id, so a long press drops the view, the
				// store row and the system's id together with no lookup.
				widgets.removeView(view);
				store.deleteWidget(widgetId);
				widgetHost.deleteAppWidgetId(widgetId);
				return true;
			}
		});
		widgets.addView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_WIDGET) {
			return;
		}
		if (resultCode != RESULT_OK) {
			// A cancelled pick leaves the allocated id bound to nothing, so it is handed back to
			// the host here.
			widgetHost.deleteAppWidgetId(pendingWidgetId);
			return;
		}
		AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(pendingWidgetId);
		store.insertWidget(pendingWidgetId, info.loadLabel(getPackageManager()), info.provider.getPackageName(), 0, 0, 0);
		showWidget(pendingWidgetId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_sticker);
		widgets = (LinearLayout) findViewById(R.id.widgets);
		widgetManager = AppWidgetManager.getInstance(this);
		widgetHost = new AppWidgetHost(this, HOST_ID);
		store = new WidgetStore(this);
		store.open();

		Cursor cursor = store.getWidgetsByKind(0);
		// Each row is read before the move, so reading starts at the row where the cursor starts.
		while (!cursor.isAfterLast()) {
			showWidget(store.readWidget(cursor).getWidgetId());
			cursor.moveToNext();
		}
		cursor.close();

		findViewById(R.id.add_widget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pendingWidgetId = widgetHost.allocateAppWidgetId();
				Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
				pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingWidgetId);
				startActivityForResult(pick, REQUEST_PICK_WIDGET);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		widgetHost.startListening();
	}

	@Override
	protected void onStop() {
		super.onStop();
		widgetHost.stopListening();
	}

	@Override
	protected void onDestroy() {
		store.close();
		super.onDestroy();
	}
}
