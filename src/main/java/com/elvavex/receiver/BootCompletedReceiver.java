/*
 * Runs after the device boots. If the reminder stamp saved in the "remind" preferences is still in
 * the future and at least one DailyRemind row exists, it re-arms the reminder alarm chain from
 * local ID 0. Otherwise it fetches notices from the server using the saved session token.
 */
package com.elvavex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvavex.alarm.AlarmScheduler;
import com.elvavex.bean.DailyRemind;
import com.elvavex.util.DateUtils;
import com.elvavex.util.NoticeFetcher;
import com.elvavex.util.SessionPrefs;

import org.litepal.crud.DataSupport;

/**
 * 开机启动时接收广播,
 * 若未到提醒时间且存在提醒,则从第一条提醒重新设置闹钟
 * 否则请求服务器数据
 *
 */
public class BootCompletedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences remindPref = context.getSharedPreferences("remind", Context.MODE_PRIVATE);
		// A missing stamp reads as "0", so the future-time test fails and the fetch branch runs.
		String remindTime = remindPref.getString("stamp","0");
		if(Long.valueOf(DateUtils.currentTimestamp())< Long.valueOf(remindTime)&&DataSupport.count(DailyRemind.class)>0){
			AlarmScheduler.getInstance().scheduleAlarm(context,0); 
		}else{
			String token = SessionPrefs.getToken(context);
			NoticeFetcher.getInstance().fetchNotices(context, token);
		}
	}

}
