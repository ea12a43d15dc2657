/*
 * Clears MainActivity's exitPending flag each time it runs.
 */
package com.elvavex.activity;

class ResetFlagTask implements Runnable {
    final MainActivity activity;

    ResetFlagTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void run() {
        this.activity.exitPending = false;
    }
}
