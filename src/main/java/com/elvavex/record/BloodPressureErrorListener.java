package com.elvavex.record;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavex.util.ToastHelper;

class BloodPressureErrorListener implements Response.ErrorListener {
	final BloodPressurePopup activity;

	BloodPressureErrorListener(BloodPressurePopup activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		this.activity.loadingDialog.dismiss();
		ToastHelper.getInstance().showToast("出现异常，请重试...");
	}
}
