package alrera.applock.alarm.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

import alrera.applock.Activity.FirstActivity;
import alrera.applock.appthruster.utils.DataBaseNew;
import alrera.applock.appthruster.utils.Utils;

/**
 * The lock: on each start and then every 500 ms it looks at the app in the foreground and brings
 * up the lock screen over it when it is locked.
 */
public class AppService1 extends Service {

    /** Set by FirstActivity: the package that was unlocked last. It stays open until another app
     * comes to the foreground or the service stops. */
    public static String unlockedPackage;
    /** The package the lock screen was brought up for, until the lock screen itself comes forward. */
    static String lockShownFor;

    final Handler handler = new Handler();
    final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkForeground();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(check);
        check.run();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        unlockedPackage = null;
        lockShownFor = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void checkForeground() {
        // 1 means the lock is switched off in Settings.
        if (Utils.getFromUserDefaults1(this, "valid_edapplock") == 1) {
            return;
        }
        String pkg = foregroundPackage();
        if (pkg == null || pkg.equals(unlockedPackage) || pkg.equals(lockShownFor)) {
            return;
        }
        lockShownFor = null;
        if (pkg.equals(getPackageName())) {
            return;
        }
        unlockedPackage = null;
        DataBaseNew db = new DataBaseNew(this);
        db.open();
        Cursor c = db.getPackageListUnique(pkg, "1");
        boolean locked = c.getCount() > 0;
        c.close();
        db.close();
        if (locked) {
            lockShownFor = pkg;
            startActivity(new Intent(this, FirstActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("packagename", pkg));
        }
    }

    /** The package that came to the foreground last, or null when none did lately. */
    String foregroundPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - 10000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            String pkg = null;
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    pkg = event.getPackageName();
                }
            }
            return pkg;
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        return tasks.isEmpty() ? null : tasks.get(0).topActivity.getPackageName();
    }
}
