/*
 * Handles the server reply to the edit screen's save request. The loading dialog is closed first;
 * then the JSON code decides between storing the returned user and leaving, or showing a
 * validation message. Any other code does nothing.
 */
package com.elvavex.activity;

import com.android.volley.Response;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvavex.util.SessionPrefs;
import com.elvavex.util.ToastHelper;

class SaveResponseListener implements Response.Listener {

	final EditActivity activity;

	SaveResponseListener(EditActivity editactivity) {
		activity = editactivity;
	}

	@Override
	public void onResponse(Object o) {
	
		handleResponse((String) o);
	}

	public void handleResponse(String s) {
		activity.loadingDialog.dismiss();
		try {
				JSONObject json = new JSONObject(s);
				int code = json.getInt("code");
				if (code == 22000) {
					String result =	json.getJSONObject("result").getString("user");
					SessionPrefs.saveInfo(activity, result);
					activity.finishAndNavigate();
				} else if (code == 22001) {
					// The failing field is the text between the first two single quotes, and
					// exactly three parts means one quoted name: a message mentioning 'height'
					// yields height. Any other shape shows the raw reply.
					String parts[] = s.split("'");
					if (parts.length == 3) {
						String fieldName = parts[1];
						
						if (fieldName.equals("height")) {
							ToastHelper.getInstance().showToast("身高超过合理范围");
						} else if (fieldName.equals("weight")) {
							ToastHelper.getInstance().showToast("体重超过合理范围");
						} else {
							ToastHelper.getInstance().showToast(s);
						}
					} else {
						ToastHelper.getInstance().showToast(s);
					}
				}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
	}
}
