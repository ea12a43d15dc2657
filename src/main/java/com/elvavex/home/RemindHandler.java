/*
 * Receives results from the record popups: codes 1 to 3 show the matching result toast and then
 * confirm the pending reminder.
 */
package com.elvavex.home;

import android.os.Handler;
import android.os.Message;

class RemindHandler extends Handler {
	final RemindFragment fragment;

	RemindHandler(RemindFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			fragment.showBloodSugarResult(msg);
			fragment.confirmPendingRemind();
			break;
		case 2// 血压
				:
			fragment.showBloodPressureResult(msg);
			fragment.confirmPendingRemind();
			break;
		case 3:
			fragment.showMedicineResult(msg);
			fragment.confirmPendingRemind();
			break;
		}
		// Every popup reference is cleared after each message, whatever its code, including codes
		// outside 1 to 3.
		fragment.bloodSugarRecord = null;
		fragment.bloodPressureRecord = null;
		fragment.medicineRecord=null;
	}
}
