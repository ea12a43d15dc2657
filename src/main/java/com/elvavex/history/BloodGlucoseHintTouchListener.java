/*
 * Any touch on the mode hint popup resets the mode icon to its normal drawable, takes focus away
 * from the popup and dismisses it. Returning true consumes the event.
 */
package com.elvavex.history;

import android.view.MotionEvent;
import android.view.View;

import com.elvavex.R;

class BloodGlucoseHintTouchListener implements View.OnTouchListener
{
	final BloodGlucoseHistory history;

	BloodGlucoseHintTouchListener(BloodGlucoseHistory history)
	{
		this.history = history;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		this.history.modeIcon.setImageResource(R.drawable.hint_icon_normal);
		this.history.modePopup.setFocusable(false);
		this.history.modePopup.dismiss();
		
		return true;
	}

}
