/*
 * On a minute change, redraws BloodSugarPopup's summary text from the hour picker's value and the
 * new index, then saves both.
 */
package com.elvavex.record;

import net.simonvt.numberpicker.NumberPicker;

class BloodSugarMinutePickerListener implements
		NumberPicker.OnValueChangeListener {
	final BloodSugarPopup activity;

	BloodSugarMinutePickerListener(BloodSugarPopup activity) {
		this.activity = activity;
	}

	@Override
	public void onValueChange(NumberPicker picker, int old, int current) {
		int hour_index = activity.hourPicker.getValue();
		String minuteStr = "";
		// Index 0 is prefixed with "0".
		if (current == 0) {
			minuteStr = "0" + activity.minuteLabels[current];
		} else if (current < activity.minuteLabels.length) {
			minuteStr = activity.minuteLabels[current];
		}
		activity.summaryText.setText(activity.hourLabels[hour_index]
				+ minuteStr);
		// The index counts 10-minute steps: index 2 stores minute 20.
		activity.minute = (current * 10);
		activity.hour = hour_index;
	}
}
