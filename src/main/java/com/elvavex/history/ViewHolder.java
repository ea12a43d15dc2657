/*
 * Caches one history row's child views so that HistoryAdapter looks them up once per inflated row
 * and HealthHistory.bindItem can fill them.
 */
package com.elvavex.history;

import android.view.View;
import android.widget.TextView;

class ViewHolder {

    final HealthHistory history;

    View row;
    View divider;
    TextView timeText;
    TextView valueText;
    TextView statusText;

    ViewHolder(HealthHistory history) {
        this.history = history;
    }
}
