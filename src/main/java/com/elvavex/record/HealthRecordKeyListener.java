/*
 * Dismisses the record's popup on any key event and returns false, so the event still reaches
 * normal key handling.
 */
package com.elvavex.record;

import android.view.KeyEvent;
import android.view.View;

class HealthRecordKeyListener implements View.OnKeyListener {
	final HealthRecord record;

	HealthRecordKeyListener(HealthRecord record) {
		this.record = record;
	}

	public boolean onKey(View v, int keyCode,
			KeyEvent event) {
		this.record.popupWindow.dismiss();
		return false;
	}
}
