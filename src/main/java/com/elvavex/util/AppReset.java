package com.elvavex.util;

import android.content.Context;
import android.content.Intent;

import com.elvavex.activity.LoginActivity;
import com.elvavex.alarm.AlarmScheduler;
import com.elvavex.application.MyApplication;
import com.elvavex.utils.PrefsHelper;

/**
 * Logs the user out: forgets the session, the reminder stamp and the sync stamps, cancels the
 * pending reminder alarm, closes every open screen and shows the login screen.
 */
public class AppReset {

	public static void resetApp(Context context) {
		SessionPrefs.clear(context);
		// Without a stamp the next MainActivity.onResume fetches the reminders again.
		context.getSharedPreferences("remind", Context.MODE_PRIVATE).edit()
				.remove("stamp").commit();
		// Without the sync stamps the next account's histories are fetched afresh from "0".
		context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.remove("glucose_stamp").remove("pressure_stamp").commit();
		context.getSharedPreferences(PrefsHelper.stampPrefsName, Context.MODE_PRIVATE).edit()
				.remove(PrefsHelper.stampKey).commit();
		AlarmScheduler.getInstance().cancelAlarm(context);
		MyApplication.QuitApp();

		Intent intent = new Intent(context, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
