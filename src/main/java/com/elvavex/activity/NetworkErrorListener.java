/*
 * Volley error callback for the edit screen's requests; it closes the loading dialog, which must
 * already exist, and shows a network error toast.
 */
package com.elvavex.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavex.util.ToastHelper;

class NetworkErrorListener implements Response.ErrorListener {

	final EditActivity activity;

	NetworkErrorListener(EditActivity editactivity) {
		activity = editactivity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.loadingDialog.dismiss();
		ToastHelper.getInstance().showToast("网络异常");
	}
}
