/*
 * Runs the resend countdown on LoginActivity's verify button, one tick per second through
 * activity.handler, sharing countdown, canSendCode and countdownTask with the activity.
 */
package com.elvavex.activity;

import com.elvavex.R;

class CountdownTask implements Runnable {
    final LoginActivity activity;

    CountdownTask(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public void run() {
        this.activity.countdown = this.activity.countdown - 1;
        // While time remains, the button shows the seconds left and this task reposts itself one
        // second later.
        if (this.activity.countdown > 0) {
            this.activity.verifyButton.setText(this.activity.countdown + "秒");
            this.activity.handler.postDelayed(this.activity.countdownTask, 1000);
            return;
        }
        // At zero the label and style are restored and countdown goes back to 60; for example,
        // countdown 2 shows "1秒", and the next run resets it.
        this.activity.verifyButton.setText("验证");
        this.activity.handler.removeCallbacks(this.activity.countdownTask);
        this.activity.canSendCode = true;
        this.activity.verifyButton.setBackgroundResource(R.drawable.shape_button_bg);
        this.activity.countdown = 60;
    }
}
