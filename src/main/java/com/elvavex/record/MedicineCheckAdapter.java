package com.elvavex.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.elvavex.R;
import com.elvavex.bean.MyMedicine;

import java.util.ArrayList;

class MedicineCheckAdapter extends BaseAdapter {
	final MedicinePopup activity;
	private int checkMode;
	private ArrayList medicines;

	MedicineCheckAdapter(MedicinePopup activity) {
		this.medicines = new ArrayList();
		this.activity = activity;
	}

	public void setCheckMode(int paramInt) {
		this.checkMode = paramInt;
	}

	public void setMedicines(ArrayList paramArrayList) {
		this.medicines = paramArrayList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.medicines.size();
	}

	public Object getItem(int paramInt) {
		return null;
	}

	public long getItemId(int paramInt) {
		return 0L;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		paramView = activity.inflater.inflate(
				R.layout.film_checkbox_selection, null);
		CheckBox localCheckBox = (CheckBox) paramView
				.findViewById(R.id.checkbox_commen);
		localCheckBox.setText(
				"  " + ((MyMedicine) this.medicines.get(paramInt)).getName());
		if (this.checkMode == 1) {
			localCheckBox.setChecked(
					((Boolean) this.activity.selectedFlags.get(paramInt))
							.booleanValue());
			localCheckBox.setOnCheckedChangeListener(
					new MedicineCheckListener(this, paramInt));
		} else if (this.checkMode == 2) {
			localCheckBox.setChecked(((Boolean) this.activity.pendingFlags
					.get(paramInt)).booleanValue());
			localCheckBox.setOnCheckedChangeListener(
					new PendingCheckListener(this, paramInt));
		}
		return paramView;
	}
}
