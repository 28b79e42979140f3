/*
 * Reads and writes rows of the widgets table through WidgetDbHelper. open() must be called first,
 * because it sets the shared database field that every other method uses. close() closes the
 * helper's database. insertWidget stores a row and reads it back, and readWidget maps a cursor row
 * to a WidgetRecord by column index.
 */
package com.Solvatra.Smart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WidgetStore {
	
	private WidgetDbHelper helper;
	private SQLiteDatabase database;
	
	private String[] columns = {
		WidgetDbHelper.COLUMN_ID, WidgetDbHelper.COLUMN_WID, WidgetDbHelper.COLUMN_NAME, WidgetDbHelper.COLUMN_PKG_NAME,
		WidgetDbHelper.COLUMN_X_POS, WidgetDbHelper.COLUMN_Y_POS, WidgetDbHelper.COLUMN_KIND
	};
	
	public WidgetStore(Context context) {
		helper = new WidgetDbHelper(context);
	}

	public WidgetRecord insertWidget(long wid, String name, String pkgName, int x_pos, int y_pos, int kind){
		
		ContentValues values = new ContentValues();
		values.put(WidgetDbHelper.COLUMN_WID, wid);
		values.put(WidgetDbHelper.COLUMN_NAME, name);
		values.put(WidgetDbHelper.COLUMN_PKG_NAME, pkgName);
		values.put(WidgetDbHelper.COLUMN_X_POS, x_pos);
		values.put(WidgetDbHelper.COLUMN_Y_POS, y_pos);
		values.put(WidgetDbHelper.COLUMN_KIND, kind);
		// insert returns the new _id, which the query right after uses to read back the stored
		// row.
		long insertId = database.insert(WidgetDbHelper.TABLE_NAME, null, values);
		
		Cursor cursor = database.query(WidgetDbHelper.TABLE_NAME,
		        columns, WidgetDbHelper.COLUMN_ID + " = " + insertId, null,
		        null, null, null);
		cursor.moveToFirst();
		WidgetRecord newRecord = readWidget(cursor);
		cursor.close();
		return newRecord;
	}
	
	public WidgetRecord readWidget(Cursor cursor)
	{
		WidgetRecord record = new WidgetRecord();
		record.setId(cursor.getLong(0));
		// Column indexes follow the columns array: 0 _id, 1 wid, 2 name, 3 pkg_name, 4 x_pos, 5
		// y_pos, 6 kind.
		record.setWidgetId(cursor.getInt(1));
		
		record.setName(cursor.getString(2));
		record.setPackageName(cursor.getString(3));
		
		record.setXPos(cursor.getInt(4));
		record.setYPos(cursor.getInt(5));
		record.setKind(cursor.getInt(6));
		return record;
	}
	
	public void open() {
		database = helper.getWritableDatabase();
	}
	
	public void deleteWidget(int widgetId) {
	// Matches on the wid column, not _id, so every row with that widget id is removed.
	database.delete(WidgetDbHelper.TABLE_NAME, WidgetDbHelper.COLUMN_WID + "=" + widgetId, null);
	}
	
	public Cursor getWidgetsByKind(int kind)
	{
		// Returns an open cursor on the first matching row. The caller must close it.
		Cursor cursor = database.query(WidgetDbHelper.TABLE_NAME, columns, WidgetDbHelper.COLUMN_KIND + " = " + kind, null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}
	
	public void close() {
		helper.close();	
	}
}
