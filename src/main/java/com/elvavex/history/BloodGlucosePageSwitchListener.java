/*
 * Relays a SwitchListener's direction to BloodGlucoseHistory, turning its page forward or back.
 */
package com.elvavex.history;

import com.elvavex.myview.SwitchListener;

class BloodGlucosePageSwitchListener implements SwitchListener
{
	final BloodGlucoseHistory history;
	
	BloodGlucosePageSwitchListener(BloodGlucoseHistory history)
	{
		this.history = history;
	}

	@Override
	public void onSwitch(boolean isNext)
	{
		// The listener keeps no page index; the history alone decides what the next or previous
		// page is.
		if(isNext)
        {
            this.history.nextPage();
        }
        else
        {
            this.history.previousPage();
        }
	}
}
