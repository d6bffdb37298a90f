/*
 * Stands in for the device and the user in Robolectric tests. It installs fake apps with main
 * activities into the shadow package manager, runs the main looper, follows started activities and
 * hands back their results. It also types and clicks by view id and reads the app's database
 * directly. Clicks idle the looper afterwards, so posted work has run before a test checks
 * anything.
 */
package alrera.applock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import alrera.applock.appthruster.utils.DataBaseNew;

/** What the tests do as the device and the user would. */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app whose main activity has the given categories (HOME with DEFAULT: the home app). */
    public static void install(String pkg, String label, String... categories) throws Exception {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = label;
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        main.applicationInfo = info;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = info;
        shadowOf(app().getPackageManager()).installPackage(pi);
        shadowOf(app().getPackageManager()).addOrUpdateActivity(main);
        // ACTION_MAIN plus the given categories, which is what launcher and home queries match on.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories) {
            filter.addCategory(category);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, main.name), filter);
    }

    public static void installHome() throws Exception {
        install("com.home", "Home", Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT, Intent.CATEGORY_LAUNCHER);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s, because background threads
        // post their results back to the main looper. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(true, condition.call());
    }

    /** The activity that `from` started last, as it was started, asserting its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // peek leaves the intent queued, so returnTo can still take it later.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the very intent that was started, so extras such as a pin or pattern reach
        // the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result of `done`, started by `caller` last, back to `caller`. */
    public static void returnTo(Activity caller, Activity done) {
        // Takes the started intent off the queue; receiveResult pairs the result with this
        // request.
        Intent started = shadowOf(caller).getNextStartedActivity();
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void enterPin(Activity lock, String pin) {
        type(lock, R.id.etPin, pin);
        click(lock, R.id.tvOk);
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Whether the app list has the package as locked. */
    public static boolean locked(String pkg) {
        DataBaseNew db = new DataBaseNew(app());
        db.open();
        Cursor c = db.getPackageListUnique(pkg, "1");
        // Exactly one row with status "1"; this relies on applist keeping one row per package.
        boolean locked = c.getCount() == 1;
        c.close();
        db.close();
        return locked;
    }

    public static int count(String sql) {
        // Same file name as DataBase.NAME, opened directly so a test can run any SQL against it.
        SQLiteDatabase db = app().openOrCreateDatabase("applock.db", 0, null);
        Cursor c = db.rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }
}
