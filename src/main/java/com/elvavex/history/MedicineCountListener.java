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
        String[] params = new String[2];
        params[0] = jsonStr;
        params[1] = "1";
        MedicineCountSaveTask task = new MedicineCountSaveTask(this.history);
        task.execute(params);

        history.refreshTypeOne();
    }
}
