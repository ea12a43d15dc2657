/*
 * Success callback for the medicine record upload. It closes the upload dialog, and on code 22000
 * calls sendResult, which hands time and ids to the caller and closes the popup. Any other code or
 * unparsable JSON shows a retry toast instead.
 */
package com.elvavex.record;

import com.android.volley.Response;
import com.elvavex.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

class CreateRecordResponse implements Response.Listener {
	final MedicinePopup owner;

	CreateRecordResponse(MedicinePopup owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(Object response) {
		handleRecordResponse((String) response);
	}

	public void handleRecordResponse(String response) {
		owner.recordDialog.dismiss();
		try {
			JSONObject json = new JSONObject(response);
			int i = json.getInt("code");
			if (i == 22000) {
				owner.sendResult();
			} else {
				ToastHelper.getInstance().showToast("创建记录失败，请重试...");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastHelper.getInstance().showToast("创建记录失败，请重试...");
		}
	}
}
