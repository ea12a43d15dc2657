/*
 * Date picker dialog for the edit screen that keeps a reference to that screen and, whenever the
 * picked date changes, first runs the base handling and then sets a fixed birthday prompt as the
 * title.
 */
package com.elvavex.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

class BirthdayPickerDialog extends DatePickerDialog {

  final EditActivity activity;

  public BirthdayPickerDialog(EditActivity editActivity, Context context,
      DatePickerDialog.OnDateSetListener listener, int year, int month,
      int day) {
    super(context, listener, year, month, day);
	  activity = editActivity;
    
  }

  @Override
  public void onDateChanged(DatePicker datepicker, int year, int month, int day) {
    super.onDateChanged(datepicker, year, month, day);
    setTitle("请选择生日");
  }
}
