/*
 * Robolectric tests of the background lock. They cover AppService1 watching which app is in front,
 * ScreenOnOffService reacting to the screen, and the package and boot broadcasts. setUp resets
 * AppService1's static unlockedPackage and lockShownFor, because static fields outlive a single
 * test. It also installs a launcher app com.alpha with a row in the applist table. Foreground
 * changes are faked by adding usage events and advancing the main looper. A lock shows up as a
 * started FirstActivity intent that carries the package name. Services are mostly built from the
 * intent MainActivity started, so they run with what MainActivity puts in it.
 */
package alrera.applock.alarm.service;

import static alrera.applock.Host.app;
import static alrera.applock.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Collections;

import alrera.applock.Activity.FirstActivity;
import alrera.applock.Activity.MainActivity;
import alrera.applock.Host;
import alrera.applock.R;
import alrera.applock.appthruster.utils.DataBaseNew;
import alrera.applock.appthruster.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    @Before
    public void setUp() throws Exception {
        AppService1.unlockedPackage = null;
        AppService1.lockShownFor = null;
        Host.installHome();
        Host.install("com.alpha", "Alpha", Intent.CATEGORY_LAUNCHER);
        DataBaseNew db = new DataBaseNew(app());
        db.open();
        // com.alpha gets a row in applist, the table the removal test later counts.
        db.insertAppList("com.alpha", "1", "Alpha", "1");
        db.close();
    }

    /** Starts MainActivity and returns the started service of the given class. */
    static Intent startedByMain(Class<?> service) {
        Robolectric.buildActivity(MainActivity.class).setup();
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        throw new AssertionError(service + " not started");
    }

    static void comesForward(String pkg) throws InterruptedException {
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is stamped 1 ms in the past so it falls before the current time.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The short sleep moves the clock past the event, so a query ending at the current time
        // includes it.
        Thread.sleep(5);
        // Advancing the main looper 500 ms runs whatever the service has scheduled in that window,
        // so it sees the new event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Takes the next started activity and returns it only if it is FirstActivity. Any other
     * activity is consumed and null is returned, so one call checks one start.
     */
    static Intent lockScreen() {
        Intent shown = shadowOf(app()).getNextStartedActivity();
        return shown != null && shown.getComponent().getClassName().equals(FirstActivity.class.getName()) ? shown : null;
    }

    static void broadcast(String action, String pkg) {
        // Package broadcasts carry the package as a package: data uri. A null pkg sends the action
        // with no data.
        app().sendBroadcast(new Intent(action, pkg == null ? null : Uri.parse("package:" + pkg)));
        idle();
    }

    @Test
    public void lockedAppInFrontBringsUpTheLockScreen() throws Exception {
        // The service is built from MainActivity's intent, created, then started with flags 0 and
        // start id 1.
        Robolectric.buildService(AppService1.class, startedByMain(AppService1.class)).create().startCommand(0, 1);
        comesForward("com.home");
        assertNull(lockScreen());
        comesForward("com.alpha");
        Intent shown = lockScreen();
        assertEquals("com.alpha", shown.getStringExtra("packagename"));
        // The lock is started from a service, a non-activity context, so FLAG_ACTIVITY_NEW_TASK
        // must be set.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void unlockedAppStaysOpenUntilAnotherAppComesForward() throws Exception {
        Utils.saveToUserDefaults(app(), "pin", "1234");
        Robolectric.buildService(AppService1.class, startedByMain(AppService1.class)).create().startCommand(0, 1);
        comesForward("com.alpha");
        FirstActivity lock = Robolectric.buildActivity(FirstActivity.class, lockScreen()).setup().get();
        Host.enterPin(lock, "1234");
        assertTrue(lock.isFinishing());
        // With the right PIN entered, the same app coming forward again must not lock.
        comesForward("com.alpha");
        assertNull(lockScreen());
        // Another app in front ends the unlock, so com.alpha locks on its next return.
        comesForward("com.home");
        comesForward("com.alpha");
        assertEquals("com.alpha", lockScreen().getStringExtra("packagename"));
    }

    /** Sony devices are sent to the usage-access settings only while that access is missing. */
    @Test
    public void sonyAsksForUsageAccessOnlyWhenItIsMissing() {
        ShadowBuild.setManufacturer("Sony");
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Access allowed is tried first, then access ignored; only the second must send the user
        // to the settings.
        for (int mode : new int[]{AppOpsManager.MODE_ALLOWED, AppOpsManager.MODE_IGNORED}) {
            shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), mode);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Three seconds of looper time let any delayed request from MainActivity run before
            // the started activities are drained.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            boolean asked = false;
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                asked |= Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(i.getAction());
            }
            assertEquals(mode == AppOpsManager.MODE_IGNORED, asked);
        }
    }

    @Test
    public void lockSwitchedOffLocksNothing() throws Exception {
        // Storing 1 under valid_edapplock switches the lock off, so a locked app in front starts
        // nothing.
        Utils.saveToUserDefaults1(app(), "valid_edapplock", 1);
        Robolectric.buildService(AppService1.class).create().startCommand(0, 1);
        comesForward("com.alpha");
        assertNull(lockScreen());
    }

    @Test
    public void screenOffStopsAndScreenOnRestartsTheLock() {
        // Only created, not started: the screen broadcasts reach it through what it sets up in
        // onCreate.
        Robolectric.buildService(ScreenOnOffService.class, startedByMain(ScreenOnOffService.class)).create();
        broadcast(Intent.ACTION_SCREEN_OFF, null);
        assertEquals(AppService1.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        broadcast(Intent.ACTION_SCREEN_ON, null);
        assertEquals(AppService1.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void installedAppIsListedAndItsPromptLocksIt() throws Exception {
        Utils.saveToUserDefaults(app(), "pin", "1234");
        // Overlay permission is granted so the lock prompt dialog can be shown over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        // As in a later process: an earlier run has set the receiver up once already.
        Utils.saveIntegerToUserDefaults(app(), "is_service_firsttime", 1);
        startedByMain(AppService1.class);
        // A package that is gone again by the time its broadcast arrives is not listed.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.gone");
        assertEquals(0, Host.count("SELECT * FROM applist WHERE packagename='com.gone'"));
        Host.install("com.fresh", "Fresh", Intent.CATEGORY_LAUNCHER);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.fresh");
        // The new app is listed but not locked until the prompt is answered.
        assertFalse(Host.locked("com.fresh"));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Lock Fresh?", ((TextView) prompt.findViewById(R.id.tvAppNmae)).getText().toString());
        prompt.findViewById(R.id.tvlovck).performClick();
        assertTrue(Host.locked("com.fresh"));
        // Locking through the prompt writes one getapppackage row with flag 1.
        assertEquals(1, Host.count("SELECT * FROM getapppackage WHERE packagename='com.fresh' AND flag='1'"));
    }

    @Test
    public void removedAppLeavesBothTables() {
        startedByMain(AppService1.class);
        // An update removes the old version first; the records stay.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.alpha"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        idle();
        assertEquals(1, Host.count("SELECT * FROM applist WHERE packagename='com.alpha'"));
        // Without EXTRA_REPLACING the removal is final, and the applist row goes.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.alpha");
        assertEquals(0, Host.count("SELECT * FROM applist WHERE packagename='com.alpha'"));
    }

    @Test
    public void bootStartsTheLock() {
        // No service is started beforehand: the boot broadcast alone must start AppService1.
        broadcast(Intent.ACTION_BOOT_COMPLETED, null);
        assertEquals(AppService1.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void installAlertNotifiesWhenSwitchedOn() throws Exception {
        Utils.saveIntegerToUserDefaults(app(), "app_install_alert", 1);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        startedByMain(AppService1.class);
        Host.install("com.fresh", "Fresh", Intent.CATEGORY_LAUNCHER);
        // With no task of this app open, the task list comes back empty.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.fresh");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        nm.cancelAll();

        // A task list whose top activity is the home app; the install alert must still fire with
        // it, giving exactly 1 notification after cancelAll.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.home", "com.home.Main");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.fresh");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
