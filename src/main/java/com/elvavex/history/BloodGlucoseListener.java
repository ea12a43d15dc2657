/*
 * Parses a glucose response body that must be JSON with an integer "code", where only 22000 counts
 * as success. On success, firstLoad is cleared and saveStamp is called, and then the "result"
 * string goes to a BloodGlucoseSaveTask. Any other code shows a toast, and unparsable JSON shows
 * none. Both of these cases end in reloadCurrent.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.elvavex.util.Logger;
import com.elvavex.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

class BloodGlucoseListener implements Response.Listener
{
    final BloodGlucoseHistory history;

    BloodGlucoseListener(BloodGlucoseHistory history)
    {
        this.history = history;
    }

    @Override
    public void onResponse(Object response)
    {
        // The cast assumes the body comes from a StringRequest such as BloodGlucoseRequest.
        this.handleResponse((String) response);
    }

    public void handleResponse(String jsonStr)
    {
        try
        {
            Logger.logDebug("response = " + jsonStr);
            JSONObject object = new JSONObject(jsonStr);
            int code = object.getInt("code");
            if(code == 22000)
            {
                jsonStr = object.getString("result");
                this.history.firstLoad = false;
                this.history.saveStamp();
                new BloodGlucoseSaveTask(this.history).execute(jsonStr);
            }
            else
            {
                ToastHelper.getInstance().showToast("返回码错误...");
                this.history.reloadCurrent();
            }
        }
        catch(JSONException e)
        {
            this.history.reloadCurrent();
            e.printStackTrace();
        }
    }
}
