/*
 * Shows the HealthRecord popup when a message with the record's showPopupMessage code arrives. It
 * dismisses any current showing, clears awaitingLayout, makes the content visible and places the
 * popup at screen y anchorScreenY minus popupOffset.
 */
package com.elvavex.record;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

class HealthRecordHandler extends Handler {
	final HealthRecord record;

	HealthRecordHandler(HealthRecord record) {
		this.record = record;
	}

	public void handleMessage(Message msg) {
		if (msg.what != this.record.showPopupMessage) {
			return;
		}
		this.record.popupWindow.dismiss();
		this.record.awaitingLayout = false;
		this.record.popupWindow.getContentView().setVisibility(View.VISIBLE);
		this.record.popupWindow.showAtLocation(this.record.anchorView, Gravity.NO_GRAVITY, 0,
				this.record.anchorScreenY - this.record.popupOffset);
	}
}
