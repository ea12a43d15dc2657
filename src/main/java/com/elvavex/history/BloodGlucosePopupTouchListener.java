/*
 * Any touch on the range popup takes its focus away and dismisses it, returning true so the event
 * goes no further.
 */
package com.elvavex.history;

import android.view.MotionEvent;
import android.view.View;

class BloodGlucosePopupTouchListener implements View.OnTouchListener
{
	final BloodGlucoseHistory history;
	
	BloodGlucosePopupTouchListener(BloodGlucoseHistory history)
	{
		this.history = history;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		this.history.rangePopup.setFocusable(false);
		this.history.rangePopup.dismiss();
		
		return true;
	}

}
