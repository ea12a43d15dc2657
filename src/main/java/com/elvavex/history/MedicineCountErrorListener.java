/*
 * When the type 1 count request fails, this falls back to refreshTypeOne, which shows the local
 * type 1 rows if that tab is selected.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MedicineCountErrorListener implements Response.ErrorListener
{
	final MedicineHistory history;
	
	MedicineCountErrorListener(MedicineHistory history)
	{
		this.history = history;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		this.history.refreshTypeOne();
	}

}
