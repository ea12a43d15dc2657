/*
 * Handler tied to a HealthRecord whose handleMessage ignores every message.
 */
package com.elvavex.record;

import android.os.Handler;
import android.os.Message;

class RecordHandler extends Handler {
	final HealthRecord record;

	RecordHandler(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void handleMessage(final Message msg) {

	}
}
