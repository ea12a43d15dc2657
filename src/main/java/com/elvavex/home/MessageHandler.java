/*
 * Routes record-popup results back to HomeFragment by msg.what: 1 for glucose, 2 for pressure, 3
 * for medicine. After every message, unknown codes included, it clears all three recorder fields.
 */
package com.elvavex.home;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
	
	final HomeFragment owner;
	
	MessageHandler(HomeFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            owner.showGlucoseResult(msg);
            break;
        case 2:
            owner.showPressureResult(msg);
            break;
        case 3:
            owner.showMedicineResult(msg);
            break;
        }
        
        owner.glucoseRecorder = null;
        owner.pressureRecorder = null;
        owner.medicineRecorder = null;
    }
}
