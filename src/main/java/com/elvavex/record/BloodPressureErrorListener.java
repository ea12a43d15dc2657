/*
 * When a create request fails, dismisses the popup's loading dialog so the user can act again, and
 * shows a generic retry toast.
 */
package com.elvavex.record;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavex.util.ToastHelper;

class BloodPressureErrorListener implements Response.ErrorListener {
	final BloodPressurePopup popup;

	BloodPressureErrorListener(BloodPressurePopup popup) {
		this.popup = popup;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		this.popup.loadingDialog.dismiss();
		ToastHelper.getInstance().showToast("出现异常，请重试...");
	}
}
