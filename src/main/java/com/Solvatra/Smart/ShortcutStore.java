/*
 * Reads and writes rows of the Shortcuts table through ShortcutDbHelper. open() must run before
 * any query, insert or delete, because only it sets the shared database field. close() closes the
 * helper's database. Rows become ShortcutRecord objects through readShortcut, which reads by index
 * in the order of the columns array.
 */
package com.Solvatra.Smart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ShortcutStore {

	private ShortcutDbHelper helper;
	private SQLiteDatabase database;
	
	private String[] columns = {
		ShortcutDbHelper.COLUMN_ID, ShortcutDbHelper.COLUMN_ICON, ShortcutDbHelper.COLUMN_BUNDLE
	};
	
	public ShortcutStore(Context context) {
		helper = new ShortcutDbHelper(context);
	}
	
	public ShortcutRecord getShortcut(long id){
	
		Cursor cursor = database.query(ShortcutDbHelper.TABLE_NAME, columns, ShortcutDbHelper.COLUMN_ID + " = " + id, null, null, null, null);
		try {
			cursor.moveToFirst();
			return readShortcut(cursor);
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Expects the cursor to sit on a row built from the columns array, with index 0 as id, 1 as
	 * icon and 2 as bundle.
	 */
	public ShortcutRecord readShortcut(Cursor cursor){
		
		ShortcutRecord record =  new ShortcutRecord();
		record.setId(cursor.getLong(0));
		record.setIcon(cursor.getBlob(1));
		record.setBundle(cursor.getString(2));
		return record;
	}
	
	public ShortcutRecord insertShortcut(byte[] icon, String  bundle){
		
		ContentValues values = new ContentValues();
		values.put(ShortcutDbHelper.COLUMN_ICON, icon);
		values.put(ShortcutDbHelper.COLUMN_BUNDLE, bundle);
		// insert returns the new row id, and the follow-up query uses it to read back the stored
		// row.
		long insertId = database.insert(ShortcutDbHelper.TABLE_NAME, null, values);
		
		Cursor cursor = database.query(ShortcutDbHelper.TABLE_NAME,
		        columns, ShortcutDbHelper.COLUMN_ID + " = " + insertId, null,
		        null, null, null);
		cursor.moveToFirst();
		ShortcutRecord newRecord = readShortcut(cursor);
		cursor.close();
		return newRecord;
	}
	
	public void open() {
		database = helper.getWritableDatabase();
	}
	
	public void deleteShortcut(int id) {
		database.delete(ShortcutDbHelper.TABLE_NAME, ShortcutDbHelper.COLUMN_ID + "=" + id, null);
	}
	
	public void close() {
		helper.close();
	}
	
	/**
	 * Returns an open cursor already moved to the first row. The caller must close it.
	 */
	public Cursor getAllShortcuts()
	{	
		Cursor cursor = database.query(ShortcutDbHelper.TABLE_NAME, columns, null, null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}
}
