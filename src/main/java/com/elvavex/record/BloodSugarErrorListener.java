package com.elvavex.record;

import com.elvavex.util.ToastHelper;

class BloodSugarErrorListener implements com.a.a.v {
	final BloodSugarPopup activity;

	BloodSugarErrorListener(BloodSugarPopup activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.a.a.ab paramVolleyError) {
		this.activity.loadingDialog.dismiss();
		ToastHelper.getInstance().showToast("出现异常，请重试...");
	}
}
