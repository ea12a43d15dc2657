package com.elvavex.record;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.elvavex.util.ToastHelper;

class SubmitResponseCallback implements Response.Listener {
	final HealthRecord record;

	SubmitResponseCallback(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void onResponse(Object response) {
		// The response must be a String; any other type throws ClassCastException.
		handleSubmitResponse((String) response);
	}

	public void handleSubmitResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int code = json.getInt("code");
			// 22000: the server accepted the record
			if (code == 22000) {
				// The result has to be set before finish so the caller receives 100.
				record.setResult(100);
				record.finish();
			} else {
				ToastHelper.getInstance().showToast("出现异常...请重试");
			}
			// Hidden on both outcomes; a parse failure or missing code hides it in the catch.
			record.uploadDialog.dismiss();
		} catch (final JSONException e) {
			e.printStackTrace();
			ToastHelper.getInstance().showToast("出现异常...请重试");
			record.uploadDialog.dismiss();
		}
	}
}
