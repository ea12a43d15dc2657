/*
 * Volley success listener that casts the response to a String and hands it to the record's
 * handleConfigResponse.
 */
package com.elvavex.record;

import com.android.volley.Response;

class ResponseCallback implements Response.Listener {
	final HealthRecord record;

	ResponseCallback(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void onResponse(Object response) {
		// A response that is not a String throws ClassCastException here.
		forwardResponse((String) response);
	}

	public void forwardResponse(String response) {
		record.handleConfigResponse(response);
	}
}
