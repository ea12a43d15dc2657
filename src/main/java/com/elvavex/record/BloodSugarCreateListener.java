/*
 * Handles the server reply to a blood-sugar create request. It hides the popup's loading dialog,
 * parses the body as JSON and calls popup.sendRecord when code equals 22000. Any other code or an
 * unparsable body shows a retry toast.
 */
package com.elvavex.record;

import com.android.volley.Response;
import com.elvavex.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

class BloodSugarCreateListener implements Response.Listener {
	final BloodSugarPopup popup;

	BloodSugarCreateListener(BloodSugarPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onResponse(Object response) {
		handleCreateResponse((String) response);
	}

	public void handleCreateResponse(String response) {
		popup.loadingDialog.dismiss();
		try {
			JSONObject jsonObj = new JSONObject(response);
			if (jsonObj.getInt("code") == 22000) {
				popup.sendRecord();
			} else {
				ToastHelper.getInstance().showToast("创建记录失败，请重试...");
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
			ToastHelper.getInstance().showToast("创建记录失败，请重试...");
		}
	}
}
