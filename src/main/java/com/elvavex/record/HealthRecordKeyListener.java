package com.elvavex.record;

import android.view.KeyEvent;
import android.view.View;

class HealthRecordKeyListener implements View.OnKeyListener {
	final HealthRecord record;

	HealthRecordKeyListener(HealthRecord paramHealthRecord) {
		this.record = paramHealthRecord;
	}

	public boolean onKey(View paramView, int paramInt,
			KeyEvent paramKeyEvent) {
		this.record.popupWindow.dismiss();
		return false;
	}
}
