package com.elvavex.record;

import android.os.Handler;
import android.os.Message;

class HealthRecordHandler extends Handler {
	final HealthRecord record;

	HealthRecordHandler(HealthRecord paramHealthRecord) {
		this.record = paramHealthRecord;
	}

	public void handleMessage(Message paramMessage) {
		if (paramMessage.what != this.record.symptomResultCode) {
			return;
		}
		this.record.popupWindow.dismiss();
		this.record.awaitingLayout = false;
		this.record.popupWindow.getContentView().setVisibility(0);
		this.record.popupWindow.showAtLocation(this.record.anchorView, 0, 0,
				this.record.anchorScreenY - this.record.popupOffset);
	}
}
