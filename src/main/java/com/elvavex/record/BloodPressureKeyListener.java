/*
 * Drives the popup's custom numeric keypad for blood pressure, where each key press edits
 * popup.valueEdit at the cursor. The confirm key (-3) runs a two-step flow chosen by nextKey's
 * label. In the first step the value is checked as systolic and stored in highValue and highText,
 * and the label flips. In the second step the value is checked as diastolic and stored in lowValue
 * and lowText. When both pass, a new record moves on to the time summary panel and an existing one
 * uploads at once.
 */
package com.elvavex.record;

import android.inputmethodservice.KeyboardView;
import android.text.Editable;

import com.elvavex.R;
import com.elvavex.util.RangeValidator;
import com.elvavex.util.ToastHelper;

class BloodPressureKeyListener implements KeyboardView.OnKeyboardActionListener {
	final BloodPressurePopup popup;

	BloodPressureKeyListener(BloodPressurePopup popup) {
		this.popup = popup;
	}

	public void onKey(int primaryCode, int[] keyCodes) {
		Editable editable = popup.valueEdit.getText();
		int cursor = popup.valueEdit.getSelectionStart();
		// Digits and the decimal point are refused once the cursor is past position 5, but the
		// confirm key is still handled.
		if (cursor > 5 && primaryCode != -3) {
			ToastHelper.getInstance().showToast("最多只能输入5位");
		} else if (primaryCode == -3) {
			// -3 is the next/confirm key: first the systolic value, then the diastolic one
			if (cursor == 0) {
				ToastHelper.getInstance().showToast("请输入血压");
			} else {
				String input = editable.toString();
				float value = Float.parseFloat(input);
				// A zero value, such as "0." or "0.00", is rejected and the field is cleared.
				if (value == 0.0F) {
					ToastHelper.getInstance().showToast("数据格式不正确");
					editable.clear();
				} else if (popup.nextKey.label.equals("下一步")) {
					popup.highValue = value;
					popup.highText = input;
					if (!RangeValidator.isValidSystolic(popup.highValue)) {
						ToastHelper.getInstance().showToast(
								RangeValidator.msgSystolicRange);
					} else {
						popup.nextKey.label = "确定";
						popup.titleText
								.setText(popup.activity
										.getResources()
										.getString(
												R.string.bloodpressure_low_input_title));
						editable.clear();
					}
				} else if (popup.nextKey.label.equals("确定")) {
					popup.lowValue = value;
					popup.lowText = input;
					if (!RangeValidator.isValidDiastolic(popup.lowValue)) {
						ToastHelper.getInstance().showToast(
								RangeValidator.msgDiastolicRange);
					} else if (popup.lowValue >= popup.highValue) {
						ToastHelper.getInstance().showToast("输入有误，低压不能高于高压！");
					} else if (popup.isNewRecord) {
						popup.titleText.setText(popup.activity
								.getResources().getString(R.string.bloodpressure_time_title));
						popup.showCurrentTime();
						popup.showOnlyPanel(popup.summaryPanel,
								popup.inputPanel, popup.selectPanel);
					} else {
						popup.uploadRecord();
					}
				}
			}
		} else if (primaryCode == 46) {
			// 46 is the decimal point; only one is allowed
			if (cursor != 0) {
				char[] chars = editable.toString().toCharArray();
				for (int j = 0; j < chars.length; j++)
					if (chars[j] == '.')
						return;
				editable.insert(cursor, Character.toString((char) primaryCode));
			} else {
				// A decimal point typed into an empty field becomes "0.".
				editable.insert(0, "0.");
			}
		} else if ((cursor <= 0) || (!editable.toString().equals("0"))) {
			editable.insert(cursor, Character.toString((char) primaryCode));
		}
	}

	public void onPress(int primaryCode) {
	}

	public void onRelease(int primaryCode) {
	}

	public void onText(CharSequence text) {
	}

	public void swipeDown() {
	}

	public void swipeLeft() {
	}

	public void swipeRight() {
	}

	public void swipeUp() {
	}
}
