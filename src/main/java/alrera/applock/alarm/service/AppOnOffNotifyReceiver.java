/*
 * Stops the app's monitoring service when the screen turns off and starts it again when the screen
 * turns on. It uses lollipopservice on Android 5.1 (API 22) and AppService1 on every other
 * version.
 */
package alrera.applock.alarm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import alrera.applock.appthruster.utils.Utils;

public class AppOnOffNotifyReceiver extends BroadcastReceiver {

	Context context;

	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
				context.stopService(new Intent(context, lollipopservice.class));
			}else {
				context.stopService(new Intent(context, AppService1.class));
			}

		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			
			// The restart is skipped when the valid_edapplock value equals 1.
			if(Utils.getFromUserDefaults1(context, "valid_edapplock")!=1){

				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
					// lollipopservice is started with an "action" extra of "START".
					Intent i = new Intent(context, lollipopservice.class).putExtra("action", "START");
					context.startService(i);
				}else {
				context.startService(new Intent(context, AppService1.class));
				}
			 }
		}
	}
}
