/*
 * Logs the server's reply to a status update; the cast to String matches the StringRequest that
 * uses this listener, and nothing in the fragment changes.
 */
package com.elvavex.home;

import android.util.Log;

import com.android.volley.Response;

class ResponseListener implements Response.Listener {
	final RemindFragment fragment;

	ResponseListener(RemindFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(Object response) {
		String result = (String) response;
		logResponse(result);
	}

	public void logResponse(String result) {
		Log.e("RemindFragment", "response = " + result);
	}
}
