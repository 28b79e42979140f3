/*
 * Plain package-private holder pairing an icon and label with package and activity names, an icon
 * URI, a description, a row id and a sort order, all filled in by the constructor.
 */
package com.Solvatra.Smart;

import android.graphics.drawable.Drawable;

class AppListItem {
	
	Drawable icon;
	String label;

	String pkgName;
	String actName;
	String iconUri;
	String description;
	long rowId;
	int sortOrder;

	AppListItem( Drawable icon,
	String label,
	String pkgName,
	String actName,
	String iconUri,
	String description,
	long rowId,
	int sortOrder) {
		
		this.icon=icon;
		this.label=label;

		this.pkgName=pkgName;
		this.actName=actName;
		this.iconUri=iconUri;
		this.description=description;
		this.rowId=rowId;
		this.sortOrder=sortOrder;
		
	}
	
	}
