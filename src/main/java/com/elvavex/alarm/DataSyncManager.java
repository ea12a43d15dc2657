package com.elvavex.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvavex.receiver.RepateAlarmReceiver;

import java.util.Calendar;

/**
 * Keeps the daily alarm that refetches the reminders (RepateAlarmReceiver) at each local
 * midnight. Setting it again replaces the earlier one, since the PendingIntent is the same.
 */
public class DataSyncManager {

	public static void syncData(Context context) {
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);

		Intent intent = new Intent(context, RepateAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, sender);
	}
}
