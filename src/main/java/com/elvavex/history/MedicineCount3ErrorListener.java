/*
 * When the type 3 count request fails, this falls back to refreshTypeThree, which shows the local
 * type 3 rows if that tab is selected.
 */
package com.elvavex.history;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MedicineCount3ErrorListener implements Response.ErrorListener
{
	final MedicineHistory history;
	
	MedicineCount3ErrorListener(MedicineHistory history)
	{
		this.history = history;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		this.history.refreshTypeThree();
	}

}
