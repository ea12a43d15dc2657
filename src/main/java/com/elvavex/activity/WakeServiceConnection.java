/*
 * Takes the bound sound service's binder, stores it in the activity's soundBinder and starts
 * playback at once.
 */
package com.elvavex.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvavex.utils.RemindSoundBinder;

class WakeServiceConnection implements ServiceConnection {
    final WakeLockActivity activity;

    WakeServiceConnection(WakeLockActivity wakeLockActivity) {
        this.activity = wakeLockActivity;
    }

    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // This cast succeeds only when the service's onBind returns a RemindSoundBinder.
        this.activity.soundBinder = (RemindSoundBinder) iBinder;
        this.activity.soundBinder.startSound();
    }

    /**
     * soundBinder keeps its last value after a disconnect.
     */
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
