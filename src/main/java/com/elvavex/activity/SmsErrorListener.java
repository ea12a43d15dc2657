/*
 * Volley error callback for the login screen's code request; it only shows a toast asking the user
 * to request the code again.
 */
package com.elvavex.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavex.util.ToastHelper;

class SmsErrorListener implements Response.ErrorListener {

	final LoginActivity activity;

	SmsErrorListener(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastHelper.getInstance().showToast("出现异常，请重新获取");
	}
}
