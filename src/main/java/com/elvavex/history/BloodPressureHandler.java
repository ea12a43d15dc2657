/*
 * Receives the blood pressure record dialog's outcome. When what is 2 the record succeeded:
 * loadOnFocus is set, and a toast lists the Bundle's "high_value" and "low_value" in mmHg. Any
 * other code clears loadOnFocus.
 */
package com.elvavex.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elvavex.util.ToastHelper;

class BloodPressureHandler extends Handler
{
    final BloodPressureHistory history;

    BloodPressureHandler(BloodPressureHistory history)
    {
        this.history = history;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if(msg.what == 2)
        {
            this.history.loadOnFocus = true;
            Bundle data = msg.getData();
            String title = "记录血压成功！";
            String value = "高压值： " + data.getString("high_value") + "mmHg\n低压值： " + data.getString("low_value") + "mmHg";
            ToastHelper.showCustomToast(this.history, title, value);
        }
        else
        {
            this.history.loadOnFocus = false;
        }
        // This runs for every message, so the dialog reference is released whatever the outcome.
        this.history.recordDialog = null;
    }
}
