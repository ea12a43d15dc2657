/*
 * Reacts to connectivity-change broadcasts. When the network reports CONNECTED and the saved
 * reminder stamp has already passed, it fetches notices from the server again using the session
 * token.
 */
package com.elvavex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;

import com.elvavex.util.DateUtils;
import com.elvavex.util.NoticeFetcher;
import com.elvavex.util.SessionPrefs;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // Broadcasts without a networkInfo extra are ignored.
            NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            
            if (networkInfo == null) {
            	return;
            }
            
            if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
            	
            	SharedPreferences remindPref = context.getSharedPreferences("remind", Context.MODE_PRIVATE);
    			String remindTime = remindPref.getString("stamp","0");
    			
    			// The test is strictly greater, so nothing is fetched when the current time equals
    			// the stamp. A missing stamp reads as "0", so any positive timestamp triggers a
    			// fetch.
    			if(Long.valueOf(DateUtils.currentTimestamp())> Long.valueOf(remindTime)) { // 提醒时间已过,重新获取数据
    				// 网络恢复后,重新获取云端数据
    				String token = SessionPrefs.getToken(context);
    				NoticeFetcher.getInstance().fetchNotices(context, token);
    			}
            }
        }

	}

}
