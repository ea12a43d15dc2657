package com.elvavex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast it receives starts the bell animation; the intent's contents are never read.
 */
class BellMoveReceiver extends BroadcastReceiver {
    final MainActivity activity;

    BellMoveReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onReceive(Context context, Intent intent) {
        this.activity.startBellAnimation();
    }
}
