/*
 * Handler given to the medicine popup's loading dialogs; its handleMessage ignores every message.
 */
package com.elvavex.record;

import android.os.Handler;
import android.os.Message;

class MedicineHandler extends Handler
{
  final MedicinePopup owner;

  MedicineHandler(MedicinePopup owner)
  {
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message message)
  {
  }
}
