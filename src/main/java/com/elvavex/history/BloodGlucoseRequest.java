/*
 * A POST StringRequest whose form parameters are built only when Volley asks for them: the session
 * token, start_time from the history's glucoseStamp, end_time from its currentStamp, and an empty
 * type. The stamps are therefore read when the request is sent, not when it is constructed.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.elvavex.util.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

class BloodGlucoseRequest extends StringRequest
{
	final BloodGlucoseHistory history;
	
	BloodGlucoseRequest(BloodGlucoseHistory history, int method, String url, Response.Listener listener, 
			Response.ErrorListener errorListener)
	{
		super(method, url, listener, errorListener);
		this.history = history;
	}

	@Override
    protected Map<String, String> getParams()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SessionPrefs.getToken(history));
        params.put("start_time", this.history.glucoseStamp);
        params.put("end_time", this.history.currentStamp);
        params.put("type", "");
        return params;
    }
}
