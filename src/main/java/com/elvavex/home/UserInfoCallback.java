/*
 * Handles the user-info reply, a JSON string with a code field. Code 22000 caches the result
 * string and, if no user id is stored yet, saves the result's id. Code 22104 shows a token-expired
 * toast and calls AppReset.resetApp, and other codes change nothing. The finally block renders the
 * profile from cache in every case, parse failures included.
 */
package com.elvavex.home;

import android.widget.Toast;

import com.android.volley.Response;
import com.elvavex.util.AppReset;
import com.elvavex.util.SessionPrefs;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoCallback implements Response.Listener {
	
	final HomeFragment fragment;
	
	UserInfoCallback(HomeFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
    public void onResponse(Object data) {
        // The raw Response.Listener type hands over an Object; StringRequest delivers a String,
        // hence the cast.
        handleUserInfo((String) data);
    }

    public void handleUserInfo(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            int code = jo.getInt("code");
            switch (code) {
            case 22000:
                String result = jo.getString("result");
                SessionPrefs.saveInfo(fragment.getActivity(), result);
                //如果userid没保存，保存一次
                if (SessionPrefs.getUserId(fragment.getActivity()).equals("")) {
                    JSONObject user = new JSONObject(result);
                    String userid = user.getString("id");
                    SessionPrefs.saveUserId(fragment.getActivity(), userid);
                }
                break;
            case 22104:
                // token失效重新登录
                Toast.makeText(fragment.getActivity(), "token已失效，请重新登录...",
                        Toast.LENGTH_SHORT).show();
                AppReset.resetApp(fragment.getActivity());
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            fragment.showLocalProfile();
        }
    }
}
