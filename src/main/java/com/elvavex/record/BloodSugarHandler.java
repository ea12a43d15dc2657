/*
 * Handler bound to a BloodSugarPopup that ignores every message it receives.
 */
package com.elvavex.record;

import android.os.Handler;
import android.os.Message;

class BloodSugarHandler extends Handler {
	final BloodSugarPopup popup;

	BloodSugarHandler(BloodSugarPopup popup) {
		this.popup = popup;
	}

	public void handleMessage(Message msg) {
	}
}
