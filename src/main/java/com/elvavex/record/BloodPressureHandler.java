/*
 * Handler given to the popup's loading dialog; it ignores every message it receives.
 */
package com.elvavex.record;

import android.os.Handler;
import android.os.Message;

class BloodPressureHandler extends Handler {
	final BloodPressurePopup popup;

	BloodPressureHandler(BloodPressurePopup popup) {
		this.popup = popup;
	}

	public void handleMessage(Message msg) {
	}
}
