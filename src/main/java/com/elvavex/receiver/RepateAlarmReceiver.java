/*
 * On each repeating alarm broadcast, fetches notices again using the current session token, with
 * no time or network checks.
 */
package com.elvavex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvavex.util.NoticeFetcher;
import com.elvavex.util.SessionPrefs;

public class RepateAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String token = SessionPrefs.getToken(context);
		NoticeFetcher.getInstance().fetchNotices(context, token);
	}

}
