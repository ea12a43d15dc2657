/*
 * List adapter that shows one checkbox per medicine name from a MedicinePopup. The check mode
 * picks which of the popup's flag lists sets each box and receives its changes. Mode 1 uses
 * selectedFlags with MedicineCheckListener, and mode 2 uses pendingFlags with
 * PendingCheckListener. With any other mode the boxes get no state and no listener.
 */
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

	public void setCheckMode(int checkMode) {
		this.checkMode = checkMode;
	}

	/**
	 * Replaces the list reference and redraws the rows.
	 */
	public void setMedicines(ArrayList medicines) {
		this.medicines = medicines;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.medicines.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so each row gets its own fresh listener.
		convertView = activity.inflater.inflate(
				R.layout.film_checkbox_selection, null);
		CheckBox localCheckBox = (CheckBox) convertView
				.findViewById(R.id.checkbox_commen);
		localCheckBox.setText(
				"  " + ((MyMedicine) this.medicines.get(position)).getName());
		// Flags are read by row position, so the active flag list must be at least as long as the
		// medicine list.
		if (this.checkMode == 1) {
			localCheckBox.setChecked(
					((Boolean) this.activity.selectedFlags.get(position))
							.booleanValue());
			localCheckBox.setOnCheckedChangeListener(
					new MedicineCheckListener(this, position));
		} else if (this.checkMode == 2) {
			localCheckBox.setChecked(((Boolean) this.activity.pendingFlags
					.get(position)).booleanValue());
			localCheckBox.setOnCheckedChangeListener(
					new PendingCheckListener(this, position));
		}
		return convertView;
	}
}
