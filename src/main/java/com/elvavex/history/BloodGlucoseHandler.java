/*
 * Receives the outcome message of the glucose record popup. When what is 1 the record succeeded:
 * firstLoad is set, and a toast shows the Bundle's "value" string in mmol/L. Any other code clears
 * firstLoad.
 */
package com.elvavex.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elvavex.util.ToastHelper;

class BloodGlucoseHandler extends Handler
{
    final BloodGlucoseHistory history;

    BloodGlucoseHandler(BloodGlucoseHistory history)
    {
        this.history = history;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if(msg.what == 1)
        {
            this.history.firstLoad = true;
            Bundle data = msg.getData();
            String value = "血糖值：" + data.getString("value") + "mmol/L";
            ToastHelper.showCustomToast(this.history, "记录血糖成功！", value);
        }
        else
        {
            this.history.firstLoad = false;
        }
        // This runs for every message, so the finished popup is released whatever the outcome.
        this.history.recordPopup = null;
    }
}
