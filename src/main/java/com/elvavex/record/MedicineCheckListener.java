/*
 * Writes a checkbox's new state into the popup's selectedFlags at the row position fixed when the
 * listener was created, which keeps the flags in step with the visible boxes.
 */
package com.elvavex.record;

import android.widget.CompoundButton;

class MedicineCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MedicineCheckAdapter adapter;
	private final int position;

	MedicineCheckListener(MedicineCheckAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onCheckedChanged(CompoundButton button,
			boolean isChecked) {
		adapter.activity.selectedFlags.set(position, Boolean
				.valueOf(isChecked));
	}
}
