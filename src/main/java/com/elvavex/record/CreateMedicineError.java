package com.elvavex.record;

class CreateMedicineError implements com.a.a.v
{
  final MedicinePopup owner;

  CreateMedicineError(MedicinePopup owner)
  {
    this.owner = owner;
  }

  @Override
  public void a(com.a.a.ab error)
  {
    this.owner.createDialog.dismiss();
  }
}
