/*
 * Keeps an app-lock list in step with package and boot broadcasts. On a real uninstall it deletes
 * the package from both databases. On an install it adds the app to the DataBaseNew list as
 * unlocked, may show an overlay dialog offering to lock it, and may post an "is safe"
 * notification. On boot it starts AppService1 and schedules it to be started again and again
 * through AlarmManager. The context field is set at the top of onReceive and read by
 * addMessageDialogue, displayNotification and getDrawable, so onReceive must run first on the same
 * instance.
 */
package alrera.applock.alarm.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import alrera.applock.Activity.FirstActivity;
import alrera.applock.R;
import alrera.applock.appthruster.object.ThemeData;
import alrera.applock.appthruster.utils.DataBase;
import alrera.applock.appthruster.utils.DataBaseNew;
import alrera.applock.appthruster.utils.Utils;

@SuppressWarnings("deprecation")
public class AppInstallNotifyReceiver extends BroadcastReceiver {

	Gson gson = new Gson();

	/**
	 * Replaced on each onReceive; the dialog's click listeners still read it after onReceive has
	 * returned.
	 */
	Context context;
    ArrayList<ThemeData> appDatas;

	@Override
	public void onReceive(final Context context, Intent intent) {

		this.context = context;

		// An update sends a removal with EXTRA_REPLACING set; the updated app keeps its records.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

			// Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is the
			// bare package name.
			String packageName = intent.getData().getEncodedSchemeSpecificPart();

			DataBase db = new DataBase(context);
			db.open();
			// sqlEscapeString wraps the name in quotes and doubles any single quote, e.g. a'b
			// becomes 'a''b'; only rows with flag=1 are removed.
			db.delete("getapppackage", "packagename=" + DatabaseUtils.sqlEscapeString(packageName) + " and flag=1");
			db.close();

			DataBaseNew newDb=new DataBaseNew(context);
			newDb.open();
			newDb.delete(packageName);
			newDb.close();

		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

			ApplicationInfo app = null;
			String packageName = intent.getData()
					.getEncodedSchemeSpecificPart();

			Drawable icon=null;
			String appLabel=null;
			try {
				// Icon and label are read once here and used by both the list entry and the lock
				// dialog.
				app = context.getPackageManager().getApplicationInfo(packageName, 0);
				icon = context.getPackageManager().getApplicationIcon(app);
				appLabel = (String) context.getPackageManager().getApplicationLabel(app);
			} catch (final PackageManager.NameNotFoundException e) {
				// Already removed again: there is nothing to list or lock.
				e.printStackTrace();
				return;
			}

			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			// Resolving the default home activity lets a newly installed launcher that is the
			// current home app be kept out of the list.
			ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);

			if(!packageName.equals(resolveInfo.activityInfo.packageName)){

				DataBaseNew newDb=new DataBaseNew(context);
				newDb.open();
				// The second argument starts at "0"; the dialog's Lock button later sets it to "1"
				// through updateAppList. Apostrophes in the label become "^", so "Bob's" is stored
				// as "Bob^s".
				newDb.insertAppList( packageName, "0",appLabel.replaceAll("'","^"),"1");
				newDb.close();

			}



			// The lock offer goes only to other apps, and only when a pin has been saved and
			// new_app_reminder is 0.
			if (!packageName.equalsIgnoreCase(context.getPackageName())&&!
					Utils.getFromUserDefaults(context, "pin").equals("")&&( Utils.getIntegerFromUserDefaults(context, "new_app_reminder")==0)) {

				// Below Android 6, or without overlay permission, no dialog is shown; packages
				// whose name contains the theme_packagename string are also skipped.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (Settings.canDrawOverlays(context)) {

						if(!packageName.contains(context.getResources().getString(R.string.theme_packagename))){
							addMessageDialogue(packageName,appLabel,icon);
						}
					}

				}
			}

			if (Utils.getIntegerFromUserDefaults(context, "app_install_alert") == 1) {

				if (!packageName.equals(context.getPackageName())) {

					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					// getRunningTasks(1) returns at most the top task, and from Android 5 none while
					// this app has no open task. The notification is skipped while this app is in
					// front.
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
					String foregroundTaskPackageName = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getPackageName();

					if (!foregroundTaskPackageName.equalsIgnoreCase(context.getPackageName())) {

						// The fixed id 12 makes each new install replace the previous notification
						// rather than add another.
						displayNotification("Protected by "+ context.getResources().getString(R.string.app_name), appLabel+" is safe",
								"hello", 12);
					}
				}
			}
		}else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

			context.startService(new Intent(context , AppService1.class));
			// The service is started at once here, and the alarm keeps starting it after that.
			startAlaramService(context);

		}
	}

	/**
	 * Shows a system-alert window, which lets the dialog appear from a receiver context that has
	 * no activity window; the caller has already checked overlay permission. "Later" only
	 * dismisses the dialog. "Lock" inserts the package with flag 1 into getapppackage, which is
	 * the row the uninstall branch deletes, and also marks it "1" in DataBaseNew.
	 */
	private void addMessageDialogue(final String packagename, String applabel, Drawable icon) {

		final Dialog dialog=new Dialog(context);
		// The window type has to be set before show() so the dialog can sit above other apps.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dailogue_addmessage);
		TextView tvAppName = (TextView) dialog.findViewById(R.id.tvAppNmae);
		TextView tvlater = (TextView) dialog.findViewById(R.id.tvlater);
		TextView tvLock = (TextView) dialog.findViewById(R.id.tvlovck);
		final ImageView ivAppIcon=(ImageView)dialog.findViewById(R.id.ivappicon);

		String source = "Lock " + applabel + "?";
		ivAppIcon.setImageDrawable(icon);

		tvAppName.setText(source);
		tvlater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		tvLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DataBase dataBase = new DataBase(context);
				ContentValues contentValues = new ContentValues();
				contentValues.put("packagename", packagename);
				contentValues.put("flag", "1");
				dataBase.open();
				dataBase.insert("getapppackage", contentValues);
				dataBase.close();

				DataBaseNew newDb=new DataBaseNew(context);
				newDb.open();
				newDb.updateAppList(packagename,"1");
				newDb.close();

				dialog.dismiss();
			}
		});


		dialog.show();

	}

	@SuppressLint("WrongConstant")
	public void displayNotification(String title, String body, String tag, int id) {

		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, FirstActivity.class);
		notificationIntent.putExtra("m_type", "12");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// set intent so it does not start a new activity

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.iv_notification_icon)
				.setContentIntent(
						PendingIntent.getActivity(context, 0,
								notificationIntent,
								PendingIntent.FLAG_UPDATE_CURRENT))
				.setPriority(Notification.PRIORITY_MAX).setAutoCancel(true)
				.build();

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.appinstall_custom_notification);
		contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
		contentView.setTextViewText(R.id.title, body);
		contentView.setTextViewText(R.id.text, title);

		contentView.setTextColor(R.id.title,
				context.getResources().getColor(R.color.black));
		contentView.setTextColor(R.id.text,
				context.getResources().getColor(R.color.black));

		// Assigning contentView replaces the builder's standard layout with the custom one.
		notification.contentView = contentView;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notificationManager.notify(id, notification);
	}

	/**
	 * On KitKat and later, asks AlarmManager to start AppService1 repeatedly from now, waking the
	 * device, with a 500 ms interval. Request code 0 with no flags yields a matching PendingIntent
	 * on each call, so the new alarm replaces the earlier one. Any exception is swallowed.
	 */
	public static void startAlaramService(Context mContext){
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

				PendingIntent pintent = PendingIntent.getService(mContext, 0, new Intent(mContext, AppService1.class),0);
				AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),500, pintent);
			}
		}catch (Exception e){
		}
	}

	/**
	 * Loads a drawable by name from another installed package's resources. It returns null when
	 * that package is not installed or getIdentifier finds no drawable of that name (resID 0). The
	 * resource is expected to be a BitmapDrawable.
	 */
	public Bitmap getDrawable(String themePackageName, String drawableName) {
		Bitmap image = null;

		try {

			Resources resources = context.getPackageManager()
					.getResourcesForApplication(themePackageName);

			int resID = resources
					.getIdentifier(drawableName, "drawable", themePackageName);
			Log.d("tag", "resID = " + resID);

			if (resID != 0) {
				image = ((BitmapDrawable) resources.getDrawable(resID))
						.getBitmap();
			}
			Log.d("tag", "resID = " + resID);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return image;
	}

}
