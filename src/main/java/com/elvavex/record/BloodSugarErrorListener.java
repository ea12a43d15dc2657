/*
 * When a blood-sugar create request fails, dismisses the popup's loading dialog and shows a
 * generic retry toast.
 */
package com.elvavex.record;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavex.util.ToastHelper;

class BloodSugarErrorListener implements Response.ErrorListener {
	final BloodSugarPopup popup;

	BloodSugarErrorListener(BloodSugarPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		this.popup.loadingDialog.dismiss();
		ToastHelper.getInstance().showToast("出现异常，请重试...");
	}
}
