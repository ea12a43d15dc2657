/*
 * Handles a failed Volley history request by showing a toast and then falling back to the records
 * already stored on the device through loadLocalRecords.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavex.util.ToastHelper;

class HistoryErrorListener implements Response.ErrorListener {

    final HealthHistory history;

    HistoryErrorListener(HealthHistory history) {
        this.history = history;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastHelper.getInstance().showToast("出现异常");

        //fail to load online records,load local records instead
        history.loadLocalRecords();
    }
}
