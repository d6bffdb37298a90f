/*
 * Reads and writes the applist table through the connection that DataBase opens, so open must be
 * called before any method here and close after. Every filter binds its values as ? arguments.
 * Because packagename is a unique column, insertAppList for a package already listed changes
 * nothing.
 */
package alrera.applock.appthruster.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app list: columns 0 id, 1 packagename, 2 status ("1" locked, "0" not), 3 appname, 4 isnew.
 * One row a package.
 */
public class DataBaseNew extends DataBase {

    static final String TABLE = "applist";

    public DataBaseNew(Context context) {
        super(context);
    }

    public Cursor getPackageList() {
        return db.query(TABLE, null, null, null, null, null, null);
    }

    public Cursor getPackageList(String packagename) {
        return db.query(TABLE, null, "packagename=?", new String[]{packagename}, null, null, null);
    }

    /**
     * Finds the package's row only when its status matches too, e.g. status "1" to ask whether it
     * is locked; an empty cursor means no.
     */
    public Cursor getPackageListUnique(String packagename, String status) {
        return db.query(TABLE, null, "packagename=? AND status=?", new String[]{packagename, status},
                null, null, null);
    }

    /** A package that is already listed keeps its row and its lock state. */
    public long insertAppList(String packagename, String status, String appname, String isnew) {
        ContentValues values = new ContentValues();
        values.put("packagename", packagename);
        values.put("status", status);
        values.put("appname", appname);
        values.put("isnew", isnew);
        // With CONFLICT_IGNORE the insert returns -1 instead of throwing when the packagename is
        // already present.
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int updateAppList(String packagename, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        return db.update(TABLE, values, "packagename=?", new String[]{packagename});
    }

    public int delete(String packagename) {
        return db.delete(TABLE, "packagename=?", new String[]{packagename});
    }
}
