/*
 * Application class built on LitePalApplication that holds process-wide static state: the open
 * activities, the reminder id last passed to AlarmScheduler, and an ifShow flag.
 */
package com.elvavex.application;

import android.app.Activity;

import com.elvavex.util.ToastHelper;

import java.util.ArrayList;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
	public static ArrayList ActivityList = new ArrayList();
	public static int currentLocalID;
    public static boolean ifShow = false;
	public static void QuitApp() {
		if ((ActivityList == null) && (ActivityList.size() == 0)) {
			return;
		}
		int i = 0;
		// Each non-null entry is finished, but no entry is removed from the list.
		for(;i<ActivityList.size();i++){
			Activity activity = (Activity) ActivityList.get(i);
			if (activity == null)
				continue;
			activity.finish();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs after super.onCreate so LitePal's setup is done first.
		ToastHelper.getInstance().init(this);
	}


}
