/*
 * Handles a failed blood pressure request by showing a failure toast and then calling loadData on
 * the owning history screen.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavex.util.ToastHelper;

class BloodPressureErrorListener implements Response.ErrorListener
{
    final BloodPressureHistory history;

    BloodPressureErrorListener(BloodPressureHistory history)
    {
        this.history = history;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        ToastHelper.getInstance().showToast("更新数据失败...");
        this.history.loadData();
    }
}
