package com.elvavex.util;

import android.content.Context;
import android.content.Intent;

import com.elvavex.activity.LoginActivity;
import com.elvavex.alarm.AlarmScheduler;
import com.elvavex.application.MyApplication;

/**
 * Logs the user out: forgets the session and the reminder stamp, cancels the pending reminder
 * alarm, closes every open screen and shows the login screen.
 */
public class AppReset {

	public static void resetApp(Context context) {
		SessionPrefs.clear(context);
		// Without a stamp the next MainActivity.onResume fetches the reminders again.
		context.getSharedPreferences("remind", Context.MODE_PRIVATE).edit()
				.remove("stamp").commit();
		AlarmScheduler.getInstance().cancelAlarm(context);
		MyApplication.QuitApp();

		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
