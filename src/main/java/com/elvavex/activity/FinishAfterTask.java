package com.elvavex.activity;

class FinishAfterTask implements Runnable {
    final WakeLockActivity activity;
    private final int position;

    FinishAfterTask(WakeLockActivity wakeLockActivity, int i) {
        this.activity = wakeLockActivity;
        this.position = i;
    }

    /**
     * The notification for position is posted before finish is called.
     */
    public void run() {
        this.activity.showNotification(this.position);
        this.activity.finish();
    }
}
