/*
 * Stores and loads two drawable resource ids, a normal icon and a selected icon, in the private
 * "IconTheme" preferences file, and turns a stored id back into a Drawable. The save methods and
 * the getters share that file and the keys "icon" and "selecticon". A getter called before any
 * save falls back to a default drawable. The lock getters read the same keys and defaults as the
 * plain getters, so each pair returns the same icon.
 */
package alrera.applock.lock9;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;

import alrera.applock.R;

public class IconManager {

    Context context;

    /**
     * Both are reassigned on every call rather than set in the constructor, so the constructor
     * only needs the context.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;


    public IconManager(Context mContext) {
        this.context = mContext;

    }

    /**
     * The argument must be a drawable resource id. commit writes synchronously, so a getter called
     * right after sees the new value.
     */
    public void SaveIconName(int icon) {

        preferences = context.getSharedPreferences("IconTheme",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt("icon", icon);
        editor.commit();

    }

    public Drawable GetIcon() {

        preferences = context.getSharedPreferences("IconTheme",
                Context.MODE_PRIVATE);
        // Until SaveIconName has run, the default pattern_normal is returned.
        int icon = preferences.getInt("icon", R.drawable.pattern_normal);

        Drawable drawable;
        // API 21 and above use Context.getDrawable; older versions load the id through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(icon);
        } else {
            drawable = context.getResources().getDrawable(icon);
        }

        return drawable;
    }

    public void SaveSelectIconName(int selectIcon) {

        preferences = context.getSharedPreferences("IconTheme",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt("selecticon", selectIcon);
        editor.commit();
    }


    public Drawable GetSelectIcon() {

        preferences = context.getSharedPreferences("IconTheme",
                Context.MODE_PRIVATE);
        // Until SaveSelectIconName has run, the default pattern_press is returned.
        int selecticon = preferences.getInt("selecticon", R.drawable.pattern_press);

        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(selecticon);
        } else {
            drawable = context.getResources().getDrawable(selecticon);
        }

        return drawable;
    }

    /**
     * Uses the same key and default as GetIcon.
     */
    public Drawable GetLockIcon() {

        preferences = context.getSharedPreferences("IconTheme",
                Context.MODE_PRIVATE);
        int icon = preferences.getInt("icon", R.drawable.pattern_normal);

        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(icon);
        } else {
            drawable = context.getResources().getDrawable(icon);
        }

        return drawable;
    }

    /**
     * Uses the same key and default as GetSelectIcon.
     */
    public Drawable GetLockSelectIcon() {

        preferences = context.getSharedPreferences("IconTheme",
                Context.MODE_PRIVATE);
        int selecticon = preferences.getInt("selecticon", R.drawable.pattern_press);

        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(selecticon);
        } else {
            drawable = context.getResources().getDrawable(selecticon);
        }

        return drawable;
    }


}
