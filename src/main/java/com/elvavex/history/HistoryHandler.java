/*
 * A Handler that holds a HealthHistory reference; its handleMessage body is empty, so messages
 * reaching it have no effect.
 */
package com.elvavex.history;

import android.os.Handler;
import android.os.Message;

class HistoryHandler extends Handler {

    final HealthHistory history;

    HistoryHandler(HealthHistory history) {
        this.history = history;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
