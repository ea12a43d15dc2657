// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// Device capabilities for feedback; hasMicrophone() tells whether audio replies can be recorded.
package com.umeng.fb.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceFeatures {
    private static DeviceFeatures instance;
    private final Context context;

    private DeviceFeatures(Context context) {
        this.context = context;
    }

    public static synchronized DeviceFeatures getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new DeviceFeatures(app);
        }
        return instance;
    }

    /** true when the device has a microphone. */
    public boolean hasMicrophone() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }
}
