package com.elvavex.history;

class MedicineCount2ErrorListener implements com.a.a.v
{
	final MedicineHistory history;
	
	MedicineCount2ErrorListener(MedicineHistory history)
	{
		super();
		this.history = history;
	}

	@Override
	public void a(com.a.a.ab error)
	{
		this.history.refreshTypeTwo();
	}

}
