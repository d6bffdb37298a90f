package alrera.applock.appthruster.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Table getapppackage holds a row with flag 1 for each locked package;
 * table applist (see DataBaseNew) holds the app list.
 */
public class DataBase {

    static final String NAME = "applock.db";

    final Helper helper;
    SQLiteDatabase db;

    public DataBase(Context context) {
        helper = new Helper(context);
    }

    public DataBase open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    /** The new row's id, or -1 when the insert fails. */
    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    public int delete(String table, String whereClause) {
        return db.delete(table, whereClause, null);
    }

    static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE getapppackage (packagename TEXT, flag TEXT)");
            db.execSQL("CREATE TABLE applist (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " packagename TEXT UNIQUE, status TEXT, appname TEXT, isnew TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
