/*
 * Hands a type 2 count response to a MedicineCountSaveTask tagged "2". It then calls
 * refreshTypeTwo right away, without waiting for that save to finish.
 */
package com.elvavex.history;

import com.android.volley.Response;

class MedicineCount2Listener implements Response.Listener
{
	final MedicineHistory history;
	
	MedicineCount2Listener(MedicineHistory history)
	{
		this.history = history;
	}

	@Override
	public void onResponse(Object response)
	{
		this.handleCount((String)response);
	}

	public void handleCount(String jsonStr) {
        new MedicineCountSaveTask(this.history).execute(jsonStr, "2");

        this.history.refreshTypeTwo();
    }

}
