package com.elvavex.history;

class MedicineCount2Listener implements com.a.a.w
{
	final MedicineHistory history;
	
	MedicineCount2Listener(MedicineHistory history)
	{
		super();
		this.history = history;
	}

	@Override
	public void a(Object response)
	{
		this.handleCount((String)response);
	}

	public void handleCount(String jsonStr) {
        String[] params = new String[2];
        params[0] = jsonStr;
        params[1] = "2";
        MedicineCountSaveTask task = new MedicineCountSaveTask(this.history);
        task.execute(params);

        this.history.refreshTypeTwo();
    }

}
