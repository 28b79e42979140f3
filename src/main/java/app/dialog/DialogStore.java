/*
 * Reads and writes rows of the dialog_list table through DialogDbHelper and matches rows by
 * d_mkey. Every method reopens the database from the helper and keeps it in the database field,
 * which close later releases. The write methods differ only in which columns they set: the
 * settings-only update leaves the view time and display count as stored, and one update variant
 * adds one to the display count before writing.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DialogStore {

	DialogDbHelper dbHelper;
	SQLiteDatabase database;

	public DialogStore(Context context) {
		// Passes the same name and version that the helper's one-argument constructor uses.
		dbHelper = new DialogDbHelper(context, "dialog_list.db", null, 1);
	}
	public static DialogStore of(Context context) {
		return new DialogStore(context);
	}
	/**
	 * Throws NumberFormatException when count is null or not an integer; "4" becomes "5", and
	 * "2147483647" wraps to "-2147483648".
	 */
	private String increment(String count) {
		String retCount=(String.valueOf(Integer.parseInt(count)+1));
		return retCount;
	}

	public void close() {
		// database stays null until another method has opened it; then there is nothing to close.
		if (database != null)
			database.close();
	}

	public void deleteByKey(String d_mkey) {
		database = dbHelper.getWritableDatabase();
		// Removes every row with that key, since keys are not unique; no match is not an error.
		database.delete("dialog_list", "d_mkey=?", new String[]{d_mkey});
	}

	public void updateSettings(String mKey, String kind, String day, String count, String delay, String action, String yes, String no, String siteName) {
		database = dbHelper.getWritableDatabase();
		ContentValues dialogValues = new ContentValues();
		dialogValues.put("d_mkey", mKey);
		dialogValues.put("d_view_kind", kind);
		dialogValues.put("d_view_day", day);
		dialogValues.put("d_view_count", count);
		dialogValues.put("d_view_delay", delay);
		dialogValues.put("d_not_app", action);
		dialogValues.put("d_ok_text", yes);
		dialogValues.put("d_cancel_text", no);
		dialogValues.put("d_sitename", siteName);
		// Writes only the nine settings columns, so d_view_at and d_display_count keep their
		// stored values.
		database.update("dialog_list", dialogValues, "d_mkey=?", new String[]{mKey});
	}

	/**
	 * There is no check for an existing key, so calling this twice adds two rows, which later
	 * updates and deletes then affect together.
	 */
	public void insert(String mKey, String kind, String day, String count, String delay, String action, String yes, String no, String siteName, String view_at, String view_count) {
		database = dbHelper.getWritableDatabase();
		ContentValues dialogValues = new ContentValues();
		dialogValues.put("d_mkey", mKey);
		dialogValues.put("d_view_kind", kind);
		dialogValues.put("d_view_day", day);
		dialogValues.put("d_view_count", count);
		dialogValues.put("d_view_delay", delay);
		dialogValues.put("d_not_app", action);
		dialogValues.put("d_ok_text", yes);
		dialogValues.put("d_cancel_text", no);
		dialogValues.put("d_sitename", siteName);
		dialogValues.put("d_view_at", view_at);
		dialogValues.put("d_display_count", view_count);
		database.insert("dialog_list", null, dialogValues);
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor queryAll() {
		database = dbHelper.getReadableDatabase();
		return database.query("dialog_list", null, null, null, null, null, null);
	}

	public void updateAndIncrement(String mKey, String kind, String day, String count, String delay, String action, String yes, String no, String siteName, String view_at, String view_count) {
		database = dbHelper.getWritableDatabase();
		ContentValues dialogValues = new ContentValues();
		dialogValues.put("d_mkey", mKey);
		dialogValues.put("d_view_kind", kind);
		dialogValues.put("d_view_day", day);
		dialogValues.put("d_view_count", count);
		dialogValues.put("d_view_delay", delay);
		dialogValues.put("d_not_app", action);
		dialogValues.put("d_ok_text", yes);
		dialogValues.put("d_cancel_text", no);
		dialogValues.put("d_sitename", siteName);
		dialogValues.put("d_view_at", view_at);
		// Passing "0" stores "1"; a non-numeric count throws here, before the update runs.
		String viewCount = increment(view_count);
		dialogValues.put("d_display_count", viewCount);

		database.update("dialog_list", dialogValues, "d_mkey=?", new String[]{mKey});
	}

	/**
	 * Stores view_count exactly as given, unlike updateAndIncrement.
	 */
	public void update(String mKey, String kind, String day, String count, String delay, String action, String yes, String no, String siteName, String view_at, String view_count) {
		database = dbHelper.getWritableDatabase();
		ContentValues dialogValues = new ContentValues();
		dialogValues.put("d_mkey", mKey);
		dialogValues.put("d_view_kind", kind);
		dialogValues.put("d_view_day", day);
		dialogValues.put("d_view_count", count);
		dialogValues.put("d_view_delay", delay);
		dialogValues.put("d_not_app", action);
		dialogValues.put("d_ok_text", yes);
		dialogValues.put("d_cancel_text", no);
		dialogValues.put("d_sitename", siteName);
		dialogValues.put("d_view_at", view_at);
		dialogValues.put("d_display_count", view_count);

		database.update("dialog_list", dialogValues, "d_mkey=?", new String[]{mKey});
	}


}
