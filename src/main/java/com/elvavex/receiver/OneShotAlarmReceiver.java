/*
 * Handles one fired reminder alarm. It looks up the DailyRemind whose localId matches the intent's
 * "id" extra. The wake-lock screen opens only if that reminder's status is 0 and the settings
 * switch for its type is on. The receiver then arms the alarm for the next local ID while that ID
 * is below the row count, so reminders fire one after another. This chain relies on local IDs
 * running consecutively from 0.
 */
package com.elvavex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavex.alarm.AlarmScheduler;
import com.elvavex.bean.DailyRemind;

import java.util.List;

import org.litepal.crud.DataSupport;

public class OneShotAlarmReceiver extends BroadcastReceiver{
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onReceive(Context context, Intent intent) {
		
		int currentLocalID = intent.getIntExtra("id", 0);
		// Expects at least one matching row, because get(0) on an empty result throws
		// IndexOutOfBoundsException.
		List<DailyRemind> dayReminds = DataSupport.where("localId=?",""+currentLocalID).find(DailyRemind.class);
		//judge remind status
		DailyRemind currentRemind = dayReminds.get(0);
		if(currentRemind.getRemindStatus()==0 && isRemindEnabled(context, currentRemind.getRemindType())){
			Intent wakeIntent = new Intent();
	        wakeIntent.setAction("com.elvavex.WakeLockActivity");
	        wakeIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        wakeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        wakeIntent.putExtra("currentLocalID", currentLocalID);
	        context.startActivity(wakeIntent);
		}
		// The row count sets the bound. With 3 rows, the alarm for ID 1 schedules ID 2, and the
		// alarm for ID 2 stops the chain.
		currentLocalID +=1;
		if(currentLocalID<DataSupport.count(DailyRemind.class)){
			AlarmScheduler.getInstance().scheduleAlarm(context,currentLocalID); 
		}
	}
	
	/**
	 * Maps reminder types 1, 2, 3 and 99 to their keys in the "settings" preferences, and any
	 * other type reads the key "other". A missing key defaults to true, so a reminder stays on
	 * unless its switch is turned off.
	 */
	private boolean isRemindEnabled(Context context, int type) {
		// 根据提醒类型取对应的设置开关
		String key = "other";
		switch (type) {
			case 1:
				key = "glucose_remind";
				break;
			case 2:
				key = "pressure_remind";
				break;
			case 3:
				key = "medicine_remind";
				break;
			case 99:
				key = "other_remind";
				break;
			default:
				break;
		}
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean(key, true);
	}
}
