package com.elvavex.record;

import com.elvavex.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

class BloodPressureCreateListener implements
		com.a.a.w {
	final BloodPressurePopup activity;

	BloodPressureCreateListener(BloodPressurePopup activity) {
		this.activity = activity;
	}

	@Override
	public void a(Object paramObject) {
		handleCreateResponse((String) paramObject);
	}

	public void handleCreateResponse(String paramString) {
		activity.loadingDialog.dismiss();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(paramString);
			if (jsonObj.getInt("code") == 22000) {
				activity.returnResult();
			} else {
				ToastHelper.getInstance().showToast("创建记录失败，请重试...");
			}
		} catch (JSONException localJSONException) {
			localJSONException.printStackTrace();
		}
	}
}
