/*
 * Creates and versions the SQLite file that holds the widgets table, one row per placed widget.
 * Each row keeps the widget's id, name, package, x and y position and kind. WidgetStore opens the
 * file through this helper and reads the columns in the order declared here.
 */
package com.Solvatra.Smart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WidgetDbHelper extends SQLiteOpenHelper {
	
	

	// Database Info
	public static final String DATABASE_NAME = "widgetId.db";
	public static final int DATABASE_VERSION = 1;
	
	// Table Info
	public static final String TABLE_NAME = "widgets";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_WID = "wid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PKG_NAME = "pkg_name";
	public static final String COLUMN_X_POS = "x_pos";
	public static final String COLUMN_Y_POS = "y_pos";	
	public static final String COLUMN_KIND = "kind";
	
	public WidgetDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
      /*
       *  커스텀 테이블 생성을 위한 SQL 쿼리
       *  CREATE TABLE 테이블명 (컬럼명 타입 옵션 , …)
       *  INTEGER	: signed integer	부호 있는 정수 값 
       *  TEXT	: character string	문자열 값 
       */
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ").append(TABLE_NAME).append(" ("); 
		// _id is the row key that SQLite assigns on insert. wid is a separate value supplied by
		// the caller, and WidgetStore.deleteWidget matches on it.
		sql.append(COLUMN_ID).append(" INTEGER PRIMARY KEY,");
		sql.append(COLUMN_WID).append(" INTEGER,");
		sql.append(COLUMN_NAME).append(" TEXT,");
		sql.append(COLUMN_PKG_NAME).append(" TEXT,");		
		sql.append(COLUMN_X_POS).append(" INTEGER,");
		sql.append(COLUMN_Y_POS).append(" INTEGER,");
		sql.append(COLUMN_KIND).append(" INTEGER");
		sql.append(");");
		db.execSQL(sql.toString());
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Any version change drops every stored widget and recreates an empty table.
		 db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		 onCreate(db);
	}

	
}
