/*
 * Relays a SwitchListener's direction to BloodPressureHistory, turning its page forward or back,
 * just as the glucose listener does.
 */
package com.elvavex.history;

import com.elvavex.myview.SwitchListener;

class BloodPressurePageSwitchListener implements SwitchListener
{
    final BloodPressureHistory history;

    BloodPressurePageSwitchListener(BloodPressureHistory history)
    {
        this.history = history;
    }

    @Override
    public void onSwitch(boolean isNext)
    {
        // No page index is kept here; the history decides which page comes next or before.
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
