package com.elvavex.record;

import android.os.Handler;
import android.os.Message;

class BloodPressureHandler extends Handler {
	final BloodPressurePopup activity;

	BloodPressureHandler(BloodPressurePopup activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
	}
}
