package com.elvavex.history;

class MedicineCountListener implements com.a.a.w
{
	final MedicineHistory history;
	
	MedicineCountListener(MedicineHistory history)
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
        params[1] = "1";
        MedicineCountSaveTask task = new MedicineCountSaveTask(this.history);
        task.execute(params);

        history.refreshTypeOne();
    }
}
