/*
 * Creates and versions the SQLite database that stores one row per dialog setting, with every
 * value kept as TEXT under an autoincrement id. The one-argument constructor fixes the file name
 * and version 1, and the four-argument one lets callers choose them. An upgrade drops the table
 * and recreates it, so stored rows are lost.
 */
package app.dialog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DialogDbHelper extends SQLiteOpenHelper {

    private final static int DB_VERSION = 1;
    private final static String DB_NAME = "dialog_list.db";

    public DialogDbHelper(Context context) {

        super(context, DB_NAME, null, DB_VERSION);

    }

    public DialogDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // d_mkey has no UNIQUE constraint, so several rows may share one key.
        db.execSQL("CREATE TABLE dialog_list( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "d_mkey TEXT, d_view_kind TEXT, d_view_day TEXT, d_view_count TEXT, "
                + "d_view_delay TEXT, d_not_app TEXT, d_ok_text TEXT, d_cancel_text TEXT, "
                + "d_sitename TEXT, d_view_at TEXT, d_display_count TEXT);"
        );


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS dialog_list");
        onCreate(db);

    }
}
