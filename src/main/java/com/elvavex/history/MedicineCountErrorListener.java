package com.elvavex.history;

class MedicineCountErrorListener implements com.a.a.v
{
	final MedicineHistory history;
	
	MedicineCountErrorListener(MedicineHistory history)
	{
		super();
		this.history = history;
	}

	@Override
	public void a(com.a.a.ab error)
	{
		this.history.refreshTypeOne();
	}

}
