/*
 * Volley error callback for creating a medicine; it only closes the owner's creating dialog and
 * shows no message.
 */
package com.elvavex.record;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class CreateMedicineError implements Response.ErrorListener
{
  final MedicinePopup owner;

  CreateMedicineError(MedicinePopup owner)
  {
    this.owner = owner;
  }

  @Override
  public void onErrorResponse(VolleyError error)
  {
    this.owner.createDialog.dismiss();
  }
}
