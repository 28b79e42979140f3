/*
 * Mutable bean for one grid entry: app name, package and activity names, icon, page, pid, a kind
 * code, an id and an Intent, each with a getter and a setter and all set together by the
 * constructor. Page, name, package, activity, pid and kind have same-named counterparts among the
 * grid_list columns in GridListDbHelper, while icon, id and intent have none there.
 */
package com.Solvatra.Smart;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class AppShortcut {
	private long pid;
	private int page;
	private String appName;
	private String pkgName;
	private String actName;
	private Drawable icon;
	private int kind;
	private long id;
	private Intent intent;

	public long getId() {
		return id;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setAppName(String string) {
		this.appName = string;
	}

	public int getPage() {
		return page;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public void setPkgName(String string) {
		this.pkgName = string;
	}

	public String getAppName() {
		return appName;
	}

	public void setActName(String string) {
		this.actName = string;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getActName() {
		return actName;
	}
	public Drawable getIcon() {
		return icon;
	}

	public long getPid() {
		return pid;
	}
	public int getKind() {
		return kind;
	}

	public Intent getIntent() {
		return intent;
	}
	

	/**
	 * Takes id first and pid seventh; both are long, so swapping them at a call site still
	 * compiles.
	 */
	public AppShortcut(long id, int page, String appName, String pkgName, String actName, Drawable icon, long pid, int kind, Intent intent) {
		this.id = id;
		this.page=page;
		this.appName=appName;
		this.pkgName=pkgName;
		this.actName=actName;
		this.icon=icon;
		this.pid = pid;
		this.kind = kind;	
		this.intent = intent;
	}

}
