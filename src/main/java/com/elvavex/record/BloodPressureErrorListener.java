package com.elvavex.record;

import com.elvavex.util.ToastHelper;

class BloodPressureErrorListener implements com.a.a.v {
	final BloodPressurePopup activity;

	BloodPressureErrorListener(BloodPressurePopup activity) {
		this.activity = activity;
	}

	@Override
	public void a(com.a.a.ab error) {
		this.activity.loadingDialog.dismiss();
		ToastHelper.getInstance().showToast("出现异常，请重试...");
	}
}
