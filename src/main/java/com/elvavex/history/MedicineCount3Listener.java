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
        String[] params = new String[2];
        params[0] = jsonStr;
        params[1] = "3";
        MedicineCountSaveTask task = new MedicineCountSaveTask(this.history);
        task.execute(params);

        this.history.refreshTypeThree();
    }

}
