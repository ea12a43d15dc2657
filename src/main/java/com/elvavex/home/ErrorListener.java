/*
 * Shows a failure toast when a status update request to the server fails; the local status change
 * already saved is left as it is.
 */
package com.elvavex.home;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavex.util.ToastHelper;

class ErrorListener implements Response.ErrorListener {
	final RemindFragment fragment;

	ErrorListener(RemindFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastHelper.getInstance().showToast("更新失败!");
	}
}
