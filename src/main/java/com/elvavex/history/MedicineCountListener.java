/*
 * Hands a type 1 count response to a MedicineCountSaveTask tagged "1". It then calls
 * refreshTypeOne right away, without waiting for that save.
 */
package com.elvavex.history;

import com.android.volley.Response;

class MedicineCountListener implements Response.Listener
{
	final MedicineHistory history;
	
	MedicineCountListener(MedicineHistory history)
	{
		this.history = history;
	}

	@Override
	public void onResponse(Object response)
	{
		this.handleCount((String)response);
	}

	public void handleCount(String jsonStr) {
        new MedicineCountSaveTask(this.history).execute(jsonStr, "1");

        history.refreshTypeOne();
    }
}
