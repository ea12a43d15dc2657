/*
 * On an hour change, redraws BloodSugarPopup's summary text from the new hour and the minute
 * picker's index, then saves hour and minute.
 */
package com.elvavex.record;

import net.simonvt.numberpicker.NumberPicker;

class BloodSugarHourPickerListener implements
		NumberPicker.OnValueChangeListener {
	final BloodSugarPopup activity;

	BloodSugarHourPickerListener(BloodSugarPopup activity) {
		this.activity = activity;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldval, int newval) {
		int i = this.activity.minutePicker.getValue();
		String text = "";
		// Only index 0 gets "0" prefixed; an index beyond minuteLabels shows no minutes.
		if (i == 0) {
			text = "0" + this.activity.minuteLabels[i];
		} else if (i < this.activity.minuteLabels.length) {
			text = this.activity.minuteLabels[i];
		}
		this.activity.summaryText.setText(this.activity.hourLabels[newval]
				+ text);
		this.activity.minute = (i * 10);
		this.activity.hour = newval;
	}
}
