/*
 * Wraps a mutable list of AppShortcut with index-based swap, remove and take. setItems replaces
 * the list itself, and getItems returns the live list. Index methods throw
 * IndexOutOfBoundsException outside 0 to size-1.
 */
package com.Solvatra.Smart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemList {
	private List<AppShortcut> items = new ArrayList<AppShortcut>();

	public List<AppShortcut> getItems() {
		return items;
	}

	public void setItems(List<AppShortcut> videoInfo) {
		this.items = videoInfo;
	}
	public void addItem(AppShortcut videoInfo) {
		items.add(videoInfo);
	}
	public void swap(int a, int b) {
    	Collections.swap(items, a, b);
    }
	public void removeAt(int index) {
		items.remove(index);
	}
	/**
	 * Reads the element before removing it, so the caller gets the item that was at that index.
	 */
	public AppShortcut takeAt(int index) {
		AppShortcut item = items.get(index);
		items.remove(index);
		return item;
	}
}
