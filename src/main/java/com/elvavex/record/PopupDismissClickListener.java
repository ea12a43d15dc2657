/*
 * Click listener that closes the HealthRecord popup, but only when the popup exists and is
 * currently showing.
 */
package com.elvavex.record;

import android.view.View;

class PopupDismissClickListener implements View.OnClickListener {
	final HealthRecord record;

	PopupDismissClickListener(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void onClick(View v) {
		if (record.popupWindow != null && record.popupWindow.isShowing()) {
			record.popupWindow.dismiss();
		}
	}
}
