package com.elvavex.history;

import com.elvavex.myview.SwitchListener;

class BloodPressurePopupListener implements SwitchListener
{
    final BloodPressureHistory history;

    BloodPressurePopupListener(BloodPressureHistory history)
    {
        this.history = history;
    }

    @Override
    public void onSwitch(boolean isNext)
    {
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
