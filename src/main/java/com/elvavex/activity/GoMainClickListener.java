/*
 * Opens MainActivity through an implicit intent that carries FragmentID 1, then finishes this
 * activity and cancels its closeTimer.
 */
package com.elvavex.activity;

import android.content.Intent;
import android.view.View;

class GoMainClickListener implements View.OnClickListener {
    final WakeLockActivity activity;

    GoMainClickListener(WakeLockActivity wakeLockActivity) {
        this.activity = wakeLockActivity;
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction("com.elvavex.MainActivity");
        // An implicit startActivity only resolves filters that declare the DEFAULT category, and
        // NEW_TASK lets the target start in its own task.
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FragmentID", 1);
        this.activity.startActivity(intent);
        this.activity.finish();
        this.activity.closeTimer.cancel();
    }
}
