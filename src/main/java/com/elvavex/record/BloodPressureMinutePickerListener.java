/*
 * Mirror of the hour listener: on a minute change, redraws the time label from the hour picker's
 * value and the new index, then saves both.
 */
package com.elvavex.record;

import net.simonvt.numberpicker.NumberPicker;

class BloodPressureMinutePickerListener implements
		NumberPicker.OnValueChangeListener {
	final BloodPressurePopup activity;

	BloodPressureMinutePickerListener(BloodPressurePopup activity) {
		this.activity = activity;
	}

	@Override
	public void onValueChange(NumberPicker picker, int old, int current) {
		int hour_index = activity.hourPicker.getValue();
		String minuteStr = "";
		if (current == 0) {
			minuteStr = "0" + activity.minuteLabels[current];
		} else if (current < activity.minuteLabels.length) {
			minuteStr = activity.minuteLabels[current];
		}
		activity.timeText.setText(activity.hourLabels[hour_index]
				+ minuteStr);
		// Stored even when current is past minuteLabels and no minute text was shown; index 5
		// gives 50.
		activity.selectedMinute = (current * 10);
		activity.selectedHour = hour_index;
	}
}
