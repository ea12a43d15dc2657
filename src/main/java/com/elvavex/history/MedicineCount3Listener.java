/*
 * Hands a type 3 count response to a MedicineCountSaveTask tagged "3". It then calls
 * refreshTypeThree right away, without waiting for that save to finish.
 */
package com.elvavex.history;

import com.android.volley.Response;

class MedicineCount3Listener implements Response.Listener
{
	final MedicineHistory history;
	
	MedicineCount3Listener(MedicineHistory history)
	{
		this.history = history;
	}

	@Override
	public void onResponse(Object response)
	{
		this.handleCount((String)response);
	}

	public void handleCount(String jsonStr) {
        new MedicineCountSaveTask(this.history).execute(jsonStr, "3");

        this.history.refreshTypeThree();
    }

}
