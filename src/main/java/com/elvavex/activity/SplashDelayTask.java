/*
 * Blocks its thread for one second, then calls checkFirstLaunch; an interrupt only cuts the wait
 * short.
 */
package com.elvavex.activity;

class SplashDelayTask implements Runnable {
    final SplashAty activity;

    SplashDelayTask(SplashAty splashAty) {
        this.activity = splashAty;
    }

    public void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        this.activity.checkFirstLaunch();
    }
}
