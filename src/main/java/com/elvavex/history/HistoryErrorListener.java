package com.elvavex.history;

import com.elvavex.util.ToastHelper;

class HistoryErrorListener implements com.a.a.v {

    final HealthHistory history;

    HistoryErrorListener(HealthHistory history) {
        this.history = history;
    }

    @Override
    public void a(com.a.a.ab error) {
        // Every request error shows a toast before the local fallback below.
        ToastHelper.getInstance().showToast("出现异常");

        //fail to load online records,load local records instead
        history.loadLocalRecords();
    }
}
