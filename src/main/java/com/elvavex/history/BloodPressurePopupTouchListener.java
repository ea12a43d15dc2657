/*
 * Any touch on the period popup takes its focus away and dismisses it, returning true so the event
 * is consumed here.
 */
package com.elvavex.history;

import android.view.MotionEvent;
import android.view.View;

class BloodPressurePopupTouchListener implements View.OnTouchListener
{
    final BloodPressureHistory history;

    BloodPressurePopupTouchListener(BloodPressureHistory history)
    {
        this.history = history;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        this.history.periodPopup.setFocusable(false);
        this.history.periodPopup.dismiss();

        return true;
    }
}
