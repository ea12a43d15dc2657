/*
 * Supplies the form parameters of a Volley string request for history records. These are the
 * session token from SessionPrefs, a time range from the screen's savedStamp to its currentStamp,
 * and an empty type. Volley calls getParams when it builds the body, so the stamps are read then
 * rather than at construction.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elvavex.util.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

class HistoryRequest extends StringRequest {

    final BloodPressureHistory history;

    HistoryRequest(BloodPressureHistory history, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.history = history;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();

        params.put("token", SessionPrefs.getToken(history));

        // The range starts at savedStamp. SaveRecordsTask deletes local rows with record_time at
        // or after that same stamp before saving the server's rows.
        params.put("start_time", history.savedStamp);
        params.put("end_time", history.currentStamp);
        params.put("type", "");

        return params;
    }
}
