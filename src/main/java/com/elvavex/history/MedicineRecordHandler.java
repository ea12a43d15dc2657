/*
 * Receives the medicine record popup's outcome. When what is 3, it shows a success toast and calls
 * reloadData. Every message clears recordPopup and isRecording, so regaining focus reloads the
 * list again.
 */
package com.elvavex.history;

import android.os.Handler;
import android.os.Message;

import com.elvavex.util.ToastHelper;

class MedicineRecordHandler extends Handler
{
    final MedicineHistory history;

    MedicineRecordHandler(MedicineHistory history)
    {
        this.history = history;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if(msg.what == 3)
        {
            ToastHelper.showCustomToast(this.history, "记录用药成功！", "");
            this.history.reloadData();
        }

        this.history.recordPopup = null;
        this.history.isRecording = false;
    }
}
