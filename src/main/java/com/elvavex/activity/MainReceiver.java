package com.elvavex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast it receives starts loading; the intent's contents are never read.
 */
class MainReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onReceive(Context context, Intent intent) {
        this.activity.startLoading();
    }
}
