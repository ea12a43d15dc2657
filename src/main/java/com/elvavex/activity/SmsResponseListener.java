/*
 * Parses the reply to the login screen's code request and picks a toast from its JSON code: 22000
 * means the code was sent, 22300 a bad phone format, 22301 too many codes. Other codes pass
 * silently, and text that cannot be parsed only prints a stack trace.
 */
package com.elvavex.activity;

import com.android.volley.Response;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvavex.util.ToastHelper;

class SmsResponseListener implements Response.Listener {

	final LoginActivity activity;

	SmsResponseListener(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public void onResponse(Object o) {
	
		handleResponse((String) o);
	}

	public void handleResponse(String s) {
		try {
			JSONObject json = new JSONObject(s);
			int code = json.getInt("code");
			if (code == 22000) {
				ToastHelper.getInstance().showToast("验证码已发送");
			} else if (code == 22300) {
				ToastHelper.getInstance().showToast("手机号码格式错误");
			} else if (code == 22301) {
				ToastHelper.getInstance().showToast("验证码数量已达上限，请在半小时后重试");
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
	}
}
