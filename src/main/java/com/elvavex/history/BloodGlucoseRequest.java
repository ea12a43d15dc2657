package com.elvavex.history;

import com.elvavex.util.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

class BloodGlucoseRequest extends com.a.a.a.n
{
	final BloodGlucoseHistory history;
	
	BloodGlucoseRequest(BloodGlucoseHistory history, int method, String url, com.a.a.w loginSuccessListener, 
			com.a.a.v errorResponseListener)
	{
		super(method, url, loginSuccessListener, errorResponseListener);
		this.history = history;
	}

	@Override
    protected Map<String, String> o()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SessionPrefs.getToken(history));
        params.put("start_time", this.history.glucoseStamp);
        params.put("end_time", this.history.currentStamp);
        params.put("type", "");
        return params;
    }
}
