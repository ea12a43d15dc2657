/*
 * Keeps one row's check state in the activity's pendingFlags and updates whether any row is
 * checked, which selects or deselects the confirm button.
 */
package com.elvavex.record;

import android.widget.CompoundButton;

class PendingCheckListener implements CompoundButton.OnCheckedChangeListener {

	final MedicineCheckAdapter adapter;
	private final int position;

	PendingCheckListener(MedicineCheckAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onCheckedChanged(CompoundButton button,
			boolean isChecked) {
		this.adapter.activity.pendingFlags.set(this.position,
				Boolean.valueOf(isChecked));
		if (isChecked) {
			adapter.activity.hasSelection = true;
		} else {
			// Unchecking one row may leave others checked, so hasChecked decides; checking needs
			// no such test.
			adapter.activity.hasSelection = adapter.activity.hasChecked();
		}
		adapter.activity.confirmButton.setSelected(adapter.activity.hasSelection);
	}
}
