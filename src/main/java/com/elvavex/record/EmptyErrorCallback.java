package com.elvavex.record;

import com.a.a.ab;
import com.a.a.v;

class EmptyErrorCallback implements v {
	final HealthRecord record;

	EmptyErrorCallback(HealthRecord record) {
		this.record = record;
	}

	/**
	 * Errors are dropped silently: no toast, no dialog change, no retry.
	 */
	@Override
	public void a(ab error) {

	}
}
