package com.elvavex.record;

import com.a.a.w;

class ResponseCallback implements w {
	final HealthRecord record;

	ResponseCallback(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void a(Object response) {
		// The response must be a String, or the cast throws ClassCastException.
		forwardResponse((String) response);
	}

	public void forwardResponse(String response) {
		HealthRecord.handleConfigResponse(record, response);
	}
}
