package alrera.applock.appthruster.utils;

import android.content.Context;

/** Keeps the JSON list of ThemeData that ListAppFragment builds. */
public class PrefUtils {

    public static String getTheme(Context context) {
        return Utils.getFromUserDefaults(context, "theme");
    }

    public static void setTheme(Context context, String json) {
        Utils.saveToUserDefaults(context, "theme", json);
    }
}
