package com.elvavex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast it receives stops the bell animation; the intent's contents are never read.
 */
class BellStopReceiver extends BroadcastReceiver {
    final MainActivity activity;

    BellStopReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onReceive(Context context, Intent intent) {
        this.activity.stopBellAnimation();
    }
}
