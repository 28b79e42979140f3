/*
 * Holds one app entry's package, label, icon, timestamp and list position; title, summary and url
 * start as empty strings.
 */
package com.Solvatra.Smart;

import android.graphics.drawable.Drawable;

class AppInfo {
	String packageName;
	String label;
	Drawable icon;
	long timestamp;
	String title = "";
	String summary = "";
	String url = "";
	int position;
}
