/*
 * Close handler for WakeLockActivity that finishes the activity and then cancels its closeTimer,
 * so that timer does not keep running.
 */
package com.elvavex.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final WakeLockActivity activity;

    CancelClickListener(WakeLockActivity wakeLockActivity) {
        this.activity = wakeLockActivity;
    }

    public void onClick(View view) {
        this.activity.finish();
        this.activity.closeTimer.cancel();
    }
}
