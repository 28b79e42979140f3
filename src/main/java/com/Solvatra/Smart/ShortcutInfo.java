/*
 * Mutable holder for one shortcut shown in a list. The title and icon fill ShortcutAdapter's rows,
 * while the bundle and key are carried alongside. Every field stays null until it is set.
 */
package com.Solvatra.Smart;

import android.graphics.drawable.Drawable;

public class ShortcutInfo {

	private String title;
	private String bundle;
	private String key;
	private Drawable icon;
	
	public String getBundle() {
		return bundle;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
	

	
	
}
