package com.elvavex.record;

import android.os.Handler;
import android.os.Message;

class BloodSugarHandler extends Handler {
	final BloodSugarPopup activity;

	BloodSugarHandler(BloodSugarPopup activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
	}
}
