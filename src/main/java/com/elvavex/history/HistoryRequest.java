package com.elvavex.history;

import com.elvavex.util.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

class HistoryRequest extends com.a.a.a.n {

    final BloodPressureHistory history;

    HistoryRequest(BloodPressureHistory history, int method, String url, com.a.a.w listener, com.a.a.v errorListener) {
        super(method, url, listener, errorListener);
        this.history = history;
    }

    @Override
    protected Map o() {
        Map<String, String> params = new HashMap<>();

        params.put("token", SessionPrefs.getToken(history));

        // The query covers records from the last saved stamp up to the current stamp held by the
        // history screen.
        params.put("start_time", history.savedStamp);
        params.put("end_time", history.currentStamp);
        params.put("type", "");

        return params;
    }
}
