package com.elvavex.activity;

class FinishAfterTask implements Runnable {
    final WakeLockActivity activity;
    private final int localId;

    FinishAfterTask(WakeLockActivity wakeLockActivity, int localId) {
        this.activity = wakeLockActivity;
        this.localId = localId;
    }

    /**
     * The notification for localId is posted before finish is called.
     */
    public void run() {
        this.activity.showNotification(this.localId);
        this.activity.finish();
    }
}
