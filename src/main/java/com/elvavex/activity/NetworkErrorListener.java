package com.elvavex.activity;

import com.a.a.ab;
import com.elvavex.util.ToastHelper;

/**
 * Closes EditActivity's loading dialog on any request error, then shows a network error toast.
 */
class NetworkErrorListener implements com.a.a.v {

	final EditActivity activity;

	NetworkErrorListener(EditActivity editactivity) {
		super();
		activity = editactivity;
	}

	@Override
	public void a(ab error) {
		activity.loadingDialog.dismiss();
		ToastHelper.getInstance().showToast("网络异常");
	}
}
