/*
 * Creates and versions the SQLite file that holds the Shortcuts table. Each row keeps an integer
 * id, an icon blob and a bundle text. ShortcutStore opens the file through this helper.
 */
package com.Solvatra.Smart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShortcutDbHelper extends SQLiteOpenHelper {
	
	// Database Info
	public static final String DATABASE_NAME = "ShortcutId.db";
	public static final int DATABASE_VERSION = 1;
	
	// Table Info
	public static final String TABLE_NAME = "Shortcuts";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_BUNDLE = "bundle";
	
	public ShortcutDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append(" ("); 
		// An INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns the id on insert when none
		// is given.
		sql.append(COLUMN_ID).append(" INTEGER PRIMARY KEY,");
		sql.append(COLUMN_ICON).append(" BLOB,");
		sql.append(COLUMN_BUNDLE).append(" TEXT");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Any version change discards every stored shortcut and rebuilds an empty table.
		 db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		 onCreate(db);
	}

	
}
