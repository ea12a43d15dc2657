/*
 * Sets one wake-up alarm, handled by OneShotAlarmReceiver, for a DailyRemind row chosen by
 * localId, and cancels it through cancelAlarm. Both methods build the PendingIntent with the same
 * receiver class and request code 0, so they address the same alarm.
 */
package com.elvavex.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.elvavex.application.MyApplication;
import com.elvavex.bean.DailyRemind;
import com.elvavex.receiver.OneShotAlarmReceiver;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AlarmScheduler {
	public static AlarmScheduler instance;
	
	private AlarmScheduler(){
		
	}
	
	public static AlarmScheduler getInstance(){
		if(instance == null){
			synchronized (AlarmScheduler.class) {
				if(instance == null){
					instance = new AlarmScheduler();
				}
			}
		}
		return instance;
	}
	
	public void cancelAlarm(Context context){
		Intent intent = new Intent(context,OneShotAlarmReceiver.class);
		// PendingIntent matching ignores extras, so this intent without the id still matches the
		// one built in scheduleAlarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}


	public void scheduleAlarm(Context context ,int localId) {
		// This is written before the lookup, so it is updated even when no row has this localId.
		MyApplication.currentLocalID = localId;
		List<DailyRemind> list = DataSupport.where("localId=?", localId+"").find(DailyRemind.class);
		if(list.size() != 0){
			DailyRemind bean = list.get(0);
			long startTime = bean.getStartTime();
			long endTime = bean.getEndTime();
			long currentTime = System.currentTimeMillis();
			// A reminder whose window has already closed is skipped. The next localId is tried,
			// one step at a time, until the id reaches the row count.
			if(currentTime > endTime){
				int nextId = localId+1;
				int sum = DataSupport.count(DailyRemind.class);
				if(nextId < sum){
					AlarmScheduler.getInstance().scheduleAlarm(context, nextId);
				}
			}else{
				// Converts the wall-clock start to elapsed realtime. A start 10 minutes ahead
				// gives elapsedRealtime()+600000, and a start already passed but before endTime
				// gives a trigger time in the past.
				long startTimeAlarm = SystemClock.elapsedRealtime() + (startTime - currentTime);
				Intent intent = new Intent(context,OneShotAlarmReceiver.class);
				intent.putExtra("id", localId);
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTimeAlarm, sender);
			}
		}
	}

}
