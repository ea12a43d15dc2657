/*
 * When the type 2 count request fails, this falls back to refreshTypeTwo, which shows the local
 * type 2 rows if that tab is selected.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MedicineCount2ErrorListener implements Response.ErrorListener
{
	final MedicineHistory history;
	
	MedicineCount2ErrorListener(MedicineHistory history)
	{
		this.history = history;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		this.history.refreshTypeTwo();
	}

}
