package com.elvavex.activity;

import com.a.a.ab;
import com.elvavex.util.ToastHelper;

/**
 * Any error in the code request shows one generic retry message.
 */
class SmsErrorListener implements com.a.a.v {

	final LoginActivity activity;

	SmsErrorListener(LoginActivity loginactivity) {
		super();
		activity = loginactivity;
	}

	@Override
	public void a(ab error) {
		ToastHelper.getInstance().showToast("出现异常，请重新获取");
	}
}
