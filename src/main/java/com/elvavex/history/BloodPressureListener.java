/*
 * Parses a blood pressure response body that must be JSON with an integer "code", where only 22000
 * is success. On success, loadOnFocus is cleared and saveStamp is called, and then the "result"
 * string goes to a SaveRecordsTask. Any other code shows a toast and calls loadData. A
 * JSONException calls loadData without a toast.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.elvavex.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

class BloodPressureListener implements Response.Listener
{
    final BloodPressureHistory history;

    BloodPressureListener(BloodPressureHistory history)
    {
        this.history = history;
    }

    @Override
    public void onResponse(Object response)
    {
        handleResponse((String) response);
    }

    public void handleResponse(String jsonStr)
    {
        try
        {
            JSONObject object = new JSONObject(jsonStr);
            int code = object.getInt("code");
            if(code == 22000)
            {
                jsonStr = object.getString("result");
                this.history.loadOnFocus = false;
                this.history.saveStamp();
                new SaveRecordsTask(this.history).execute(jsonStr);
            }
            else
            {
                ToastHelper.getInstance().showToast("返回码错误...");
                this.history.loadData();
            }
        }
        catch(JSONException e)
        {
            this.history.loadData();
            e.printStackTrace();
        }
    }
}
