package com.elvavex.record;

import com.a.a.ab;
import com.a.a.v;
import com.elvavex.util.ToastHelper;

class SubmitErrorCallback implements v {
	final HealthRecord record;

	SubmitErrorCallback(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void a(ab error) {
		ToastHelper.getInstance().showToast("出现异常...请重试");
		// Any request error shows the retry toast and closes the upload dialog.
		record.uploadDialog.hideDialog();
	}
}
