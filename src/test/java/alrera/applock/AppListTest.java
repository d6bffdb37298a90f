/*
 * Checks the app list against a fake package manager. It covers which launchable apps the first
 * scan lists, how tapping a row locks and unlocks it, and that the scan still writes its rows
 * after the screen is destroyed. It also checks how DataBaseNew treats repeat inserts, updates,
 * filters and deletes. Host supplies the installs, the waits and the direct database counts.
 */
package alrera.applock;

import static alrera.applock.Host.app;
import static alrera.applock.Host.count;
import static alrera.applock.Host.locked;
import static alrera.applock.Host.idle;
import static alrera.applock.Host.install;
import static alrera.applock.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import alrera.applock.Activity.MainActivity;
import alrera.applock.appthruster.adapter.MyAdapter;
import alrera.applock.appthruster.utils.DataBaseNew;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    static List<String> names(MyAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getItem(i).getAppname());
        }
        return names;
    }

    @Test
    public void firstOpenScansLaunchableAppsAndTapsLockAndUnlock() throws Exception {
        Host.installHome();
        install("com.zeta", "Zeta", Intent.CATEGORY_LAUNCHER);
        install("com.alpha", "Alpha", Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.list_apps);
        // The list fills from a background scan, so the test waits for rows instead of reading at
        // once.
        until(() -> list.getAdapter().getCount() > 0);
        MyAdapter adapter = (MyAdapter) list.getAdapter();
        // Alphabetical order, with this app itself listed and the home app left out even though it
        // also has the launcher category.
        assertEquals("[Alpha, AppLock, Zeta]", names(adapter).toString());

        // Clicking row 0 (Alpha) toggles it: the first click sets applist status "1" and adds a
        // getapppackage row with flag "1", and the second click clears both.
        list.performItemClick(null, 0, 0);
        assertTrue(adapter.getItem(0).status);
        assertTrue(locked("com.alpha"));
        assertEquals(1, count("SELECT * FROM getapppackage WHERE packagename='com.alpha' AND flag='1'"));
        list.performItemClick(null, 0, 0);
        assertFalse(adapter.getItem(0).status);
        assertFalse(locked("com.alpha"));
        assertEquals(0, count("SELECT * FROM getapppackage"));

        // MainActivity records this app's own package 2 s after it starts; later opens read the
        // table and leave this app out.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ListView again = (ListView) main.findViewById(R.id.list_apps);
        assertEquals("[Alpha, Zeta]", names((MyAdapter) again.getAdapter()).toString());
    }

    @Test
    public void firstScanFinishesAfterTheScreenIsGone() throws Exception {
        Host.installHome();
        install("com.alpha", "Alpha", Intent.CATEGORY_LAUNCHER);
        List<Runnable> scans = new ArrayList<>();
        // Holds the scan's work instead of running it, so it can run after the activity is
        // destroyed.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        scans.forEach(Runnable::run);
        idle();
        // The row is there although the activity is gone, so the scan's writes don't depend on the
        // screen still existing.
        assertTrue(count("SELECT * FROM applist WHERE packagename='com.alpha'") == 1);
    }

    @Test
    public void appListKeepsOneRowAPackageAndTakesNamesAsValues() {
        DataBaseNew db = new DataBaseNew(app());
        db.open();
        db.insertAppList("com.a", "0", "Bob's app", "1");
        db.insertAppList("com.b", "0", "B", "1");
        db.updateAppList("com.a", "1");
        // Ignored: com.a keeps the status "1" from the update and its first name.
        db.insertAppList("com.a", "0", "Again", "1");

        Cursor a = db.getPackageList("com.a");
        assertEquals(1, a.getCount());
        a.moveToFirst();
        assertEquals("1", a.getString(2));
        // The apostrophe survives, so names go in as bound values, not spliced into the SQL.
        assertEquals("Bob's app", a.getString(3));
        a.close();
        Cursor locked = db.getPackageListUnique("com.b", "1");
        // com.b is still "0", so a lookup for "1" finds nothing.
        assertEquals(0, locked.getCount());
        locked.close();

        db.delete("com.a");
        Cursor all = db.getPackageList();
        assertEquals(1, all.getCount());
        all.moveToFirst();
        assertEquals("com.b", all.getString(1));
        all.close();
        db.close();
    }
}
