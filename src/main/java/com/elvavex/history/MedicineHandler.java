/*
 * The handler given to the loading popup; it ignores every message it receives.
 */
package com.elvavex.history;

import android.os.Handler;
import android.os.Message;

class MedicineHandler extends Handler
{
	final MedicineHistory history;
	
	MedicineHandler(MedicineHistory history)
	{
		this.history = history;
	}

	@Override
	public void handleMessage(Message msg)
	{
	}

}
