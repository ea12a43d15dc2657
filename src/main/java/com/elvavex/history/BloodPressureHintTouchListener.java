/*
 * Any touch on the blood pressure mode hint popup restores the mode icon to its normal drawable,
 * takes focus away from the popup and dismisses it. Returning true consumes the touch.
 */
package com.elvavex.history;

import android.view.MotionEvent;
import android.view.View;

import com.elvavex.R;

class BloodPressureHintTouchListener implements View.OnTouchListener
{
    final BloodPressureHistory history;

    BloodPressureHintTouchListener(BloodPressureHistory history)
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
