/*
 * Builds a vertical list of text rows from the items added so far and shows it in a popup below an
 * anchor view. The items and the listener must be in place before show, which builds the rows from
 * them, and dismiss closes the popup from the last show.
 */
package com.Solvatra.Smart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of menu items shown at an anchor view. A tap passes the item's number to the
 * listener, which dismisses the popup.
 */
public class AppListPopup {

	private Context context;
	private List<IntStringPair> items = new ArrayList<IntStringPair>();
	private AppStickerService.MenuItemListener listener;
	private PopupWindow popup;

	public AppListPopup(Context context, int kind) {
		this.context = context;
	}

	public void addItem(IntStringPair item) {
		items.add(item);
	}

	public void setItemListener(AppStickerService.MenuItemListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		// Rows follow the order in which the items were added.
		for (final IntStringPair item : items) {
			TextView row = new TextView(context);
			row.setText(item.getText());
			row.setTextColor(Color.BLACK);
			// setPadding takes pixels, not dp.
			row.setPadding(24, 16, 24, 16);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onMenuItemSelected(item.getNumber());
				}
			});
			list.addView(row);
		}
		// WRAP_CONTENT sizes the popup to its widest row and to the rows' total height.
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.showAsDropDown(anchor);
	}

	public void dismiss() {
		// popup stays null until show runs, so dismiss before show does nothing.
		if (popup != null) {
			popup.dismiss();
		}
	}
}
