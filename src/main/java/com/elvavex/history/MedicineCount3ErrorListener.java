package com.elvavex.history;

class MedicineCount3ErrorListener implements com.a.a.v
{
	final MedicineHistory history;
	
	MedicineCount3ErrorListener(MedicineHistory history)
	{
		super();
		this.history = history;
	}

	@Override
	public void a(com.a.a.ab error)
	{
		this.history.refreshTypeThree();
	}

}
