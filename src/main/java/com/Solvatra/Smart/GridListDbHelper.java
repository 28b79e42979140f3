/*
 * Opens gridlist.db at schema version 1 with one grid_list table of page, name, package, activity,
 * pid and kind columns; any upgrade drops the table, losing its rows, and recreates it.
 */
package com.Solvatra.Smart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class GridListDbHelper extends SQLiteOpenHelper {
	
	public GridListDbHelper(Context context) {
		super(context, "gridlist.db", null, 1);
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE grid_list( gpage INTEGER, gappname TEXT, gapp_pkg TEXT, gapp_act TEXT, gpid INTEGER, gkind INTEGER);");
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS grid_list");
		onCreate(db);
	}

}
