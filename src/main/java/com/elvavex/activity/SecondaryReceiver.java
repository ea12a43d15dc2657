package com.elvavex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast it receives stops loading; the intent's contents are never read.
 */
class SecondaryReceiver extends BroadcastReceiver {
    final MainActivity activity;

    SecondaryReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onReceive(Context context, Intent intent) {
        this.activity.stopLoading();
    }
}
