package com.elvavex.record;

import com.elvavex.util.ToastHelper;

class CreateRecordError implements com.a.a.v
{
  final MedicinePopup owner;

  CreateRecordError(MedicinePopup owner)
  {
    this.owner = owner;
  }

  @Override
  public void a(com.a.a.ab error)
  {
    this.owner.recordDialog.dismiss();
    ToastHelper.getInstance().showToast("出现异常，请重试...");
  }
}
