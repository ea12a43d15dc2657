package com.elvavex.record;

import android.view.View;

/**
 * Measures the phrase popup once it has been laid out (still invisible) and asks the handler to
 * show it again so that it sits just above the symptom button.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {
	final HealthRecord record;

	LayoutChangeListener(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (record.awaitingLayout) {
			record.popupOffset = bottom - top;
			record.uiHandler.sendEmptyMessage(record.showPopupMessage);
		}
	}
}
