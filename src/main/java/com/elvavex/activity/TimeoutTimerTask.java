/*
 * Runs on the Timer's background thread and passes the activity's timeoutTask to the UI thread
 * through runOnUiThread.
 */
package com.elvavex.activity;

import java.util.TimerTask;

class TimeoutTimerTask extends TimerTask {
    final WakeLockActivity activity;

    TimeoutTimerTask(WakeLockActivity wakeLockActivity) {
        this.activity = wakeLockActivity;
    }

    public void run() {
        this.activity.runOnUiThread(this.activity.timeoutTask);
    }
}
