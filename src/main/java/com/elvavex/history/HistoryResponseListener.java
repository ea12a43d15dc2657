/*
 * Handles the server's reply to a history request: the body is parsed as JSON, and a code of 22000
 * counts as success. On success, the result string goes to ParseRecordsTask, which stores it and
 * then reloads local records. Any other code, or a body that fails to parse, calls
 * loadLocalRecords directly, so each path here ends by showing stored records.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.elvavex.util.Logger;
import com.elvavex.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

class HistoryResponseListener implements Response.Listener {

    final HealthHistory history;

    HistoryResponseListener(HealthHistory history) {
        this.history = history;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    public void handleResponse(String content) {
        try {
            JSONObject object = new JSONObject(content);
            final int code = object.getInt("code");
            if (code == 22000) {
                content = object.getString("result");
                // The refresh flag is cleared and currentTime is saved as the next query stamp as
                // soon as the code matches. This happens before the records are parsed in the
                // background.
                history.needsRefresh = false;

                //save new query stamp
                Logger.logDebug("save = " + PrefsHelper.saveStamp(history.currentTime, history));

                //save server response records
                new ParseRecordsTask(history).execute(content);
            } else {
                history.loadLocalRecords();
            }
        } catch (JSONException e) {
            // A body that is not JSON, or that lacks code or result, ends up here.
            history.loadLocalRecords();
            e.printStackTrace();
        }
    }
}
