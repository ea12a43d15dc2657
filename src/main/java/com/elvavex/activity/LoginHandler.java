/*
 * Handler for the login screen that reacts only to the loading popup's dismiss message, telling
 * the user that login was cancelled; it ignores all other messages.
 */
package com.elvavex.activity;

import android.os.Handler;
import android.os.Message;

import com.elvavex.myview.LoadingPopup;
import com.elvavex.util.ToastHelper;

class LoginHandler extends Handler {

	final LoginActivity activity;

	LoginHandler(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == LoadingPopup.DISMISS_MESSAGE)
			ToastHelper.getInstance().showToast("取消登录");
	}
}
