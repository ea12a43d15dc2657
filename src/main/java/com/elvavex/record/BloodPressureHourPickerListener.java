/*
 * On an hour change, redraws BloodPressurePopup's time label from the new hour and the minute
 * picker's index, then saves both.
 */
package com.elvavex.record;

import net.simonvt.numberpicker.NumberPicker;

class BloodPressureHourPickerListener implements
		NumberPicker.OnValueChangeListener {
	final BloodPressurePopup activity;

	BloodPressureHourPickerListener(BloodPressurePopup activity) {
		this.activity = activity;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldval, int newval) {
		int minute_index = activity.minutePicker.getValue();
		String minuteStr = "";
		// Only index 0 gets "0" before its label; an index past minuteLabels shows no minutes.
		if (minute_index == 0)
			minuteStr = "0" + activity.minuteLabels[minute_index];
		else if (minute_index < activity.minuteLabels.length)
			minuteStr = activity.minuteLabels[minute_index];

		activity.timeText.setText(activity.hourLabels[newval] + minuteStr);
		// Each minute index is 10 minutes, so index 3 stores 30.
		activity.selectedMinute = (minute_index * 10); 
		activity.selectedHour = newval; 
	}
}
