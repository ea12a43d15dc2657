/*
 * Volley error listener tied to a HealthRecord that ignores every failure it receives.
 */
package com.elvavex.record;

import com.android.volley.VolleyError;
import com.android.volley.Response;

class EmptyErrorCallback implements Response.ErrorListener {
	final HealthRecord record;

	EmptyErrorCallback(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}
}
