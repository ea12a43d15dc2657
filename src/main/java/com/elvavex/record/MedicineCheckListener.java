package com.elvavex.record;

import android.widget.CompoundButton;

class MedicineCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MedicineCheckAdapter adapter;
	private final int position;

	MedicineCheckListener(MedicineCheckAdapter paramMedicineCheckAdapter,
			int paramInt) {
		this.adapter = paramMedicineCheckAdapter;
		this.position = paramInt;
	}

	public void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean paramBoolean) {
		adapter.activity.selectedFlags.set(position, Boolean
				.valueOf(paramBoolean));
	}
}
