package com.elvavex.history;

import com.elvavex.util.ToastHelper;

class BloodGlucoseErrorListener implements com.a.a.v
{
    final BloodGlucoseHistory history;

    BloodGlucoseErrorListener(BloodGlucoseHistory history)
    {
        super();
        this.history = history;
    }

    @Override
    public void a(com.a.a.ab error)
    {
        ToastHelper.getInstance().showToast("更新数据失败...");
        this.history.reloadCurrent();
    }
}
