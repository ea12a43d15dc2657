package com.elvavex.history;

import com.elvavex.util.ToastHelper;

class BloodPressureErrorListener implements com.a.a.v
{
    final BloodPressureHistory history;

    BloodPressureErrorListener(BloodPressureHistory history)
    {
        super();
        this.history = history;
    }

    @Override
    public void a(com.a.a.ab error)
    {
        ToastHelper.getInstance().showToast("更新数据失败...");
        this.history.loadData();
    }
}
