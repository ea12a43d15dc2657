package com.elvavex.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class BirthdayDateSetListener implements DatePickerDialog.OnDateSetListener {

	final EditActivity activity;

	BirthdayDateSetListener(EditActivity editactivity) {
		activity = editactivity;
	}

	@Override
	public void onDateSet(DatePicker datepicker, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// The picked year, month and day (a day the month has, so nothing rolls over into the
		// next month); the time keeps the current value.
		calendar.set(year, month, day);
		activity.birthdayMillis = String.valueOf(calendar.getTimeInMillis());
		activity.birthYear = year;
		activity.birthMonth = month;
		// Month is zero-based, so the label adds 1: year 2000, month 0 shows as 2000年1月.
		activity.birthdayInput.setText((new StringBuilder(String.valueOf(year))).append("年")
						.append(month + 1).append("月").toString());
	}
}
