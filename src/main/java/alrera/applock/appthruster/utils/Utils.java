/*
 * Wraps one private SharedPreferences file, named applock, with typed save and read helpers. Every
 * save calls commit, so the value is written before the method returns and a read made right after
 * sees it.
 */
package alrera.applock.appthruster.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, all in one preferences file. Unset strings read as "", unset numbers
 * as 0.
 */
public class Utils {

    /**
     * Looked up on each call rather than kept in a field; the platform hands back the same
     * instance for the same name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("applock", Context.MODE_PRIVATE);
    }

    public static void saveToUserDefaults(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getFromUserDefaults(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveIntegerToUserDefaults(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static int getIntegerFromUserDefaults(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /** The same int values as saveIntegerToUserDefaults, under the name the settings flags use. */
    public static void saveToUserDefaults1(Context context, String key, int value) {
        saveIntegerToUserDefaults(context, key, value);
    }

    public static int getFromUserDefaults1(Context context, String key) {
        return getIntegerFromUserDefaults(context, key);
    }

    public static void saveLongToUserDefaults(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static long getLongFromUserDefaults(Context context, String key) {
        // A key stored with another type makes this read throw ClassCastException, so each key
        // must keep one type.
        return prefs(context).getLong(key, 0);
    }
}
