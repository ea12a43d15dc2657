/*
 * Volley error callback for uploading a medicine record: it closes the upload dialog and shows a
 * retry toast, leaving the popup open for another try.
 */
package com.elvavex.record;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvavex.util.ToastHelper;

class CreateRecordError implements Response.ErrorListener
{
  final MedicinePopup owner;

  CreateRecordError(MedicinePopup owner)
  {
    this.owner = owner;
  }

  @Override
  public void onErrorResponse(VolleyError error)
  {
    this.owner.recordDialog.dismiss();
    ToastHelper.getInstance().showToast("出现异常，请重试...");
  }
}
