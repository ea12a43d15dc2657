/*
 * Touch listener that closes the record's popup on any touch.
 */
package com.elvavex.record;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
	final HealthRecord record;

	PopupTouchListener(HealthRecord record) {
		this.record = record;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		record.popupWindow.setFocusable(false);
		record.popupWindow.dismiss();
		// Returning true consumes the touch, so no other handler sees it.
		return true;
	}
}
