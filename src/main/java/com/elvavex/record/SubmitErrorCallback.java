/*
 * Volley error listener for the submit request: on any failure it shows a retry toast and closes
 * the record's upload dialog.
 */
package com.elvavex.record;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.elvavex.util.ToastHelper;

class SubmitErrorCallback implements Response.ErrorListener {
	final HealthRecord record;

	SubmitErrorCallback(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastHelper.getInstance().showToast("出现异常...请重试");
		record.uploadDialog.dismiss();
	}
}
