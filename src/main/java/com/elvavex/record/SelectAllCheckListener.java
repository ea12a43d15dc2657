package com.elvavex.record;

import android.widget.CompoundButton;

class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {

	final MedicineCheckAdapter adapter;
	private final int position;

	SelectAllCheckListener(MedicineCheckAdapter paramMedicineCheckAdapter,
			int paramInt) {
		this.adapter = paramMedicineCheckAdapter;
		this.position = paramInt;
	}

	public void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean paramBoolean) {
		this.adapter.activity.pendingFlags.set(this.position,
				Boolean.valueOf(paramBoolean));
		if (paramBoolean) {
			adapter.activity.hasSelection = true;
		} else {
			adapter.activity.hasSelection = adapter.activity.hasChecked();
		}
		adapter.activity.confirmButton.setSelected(adapter.activity.hasSelection);
	}
}
