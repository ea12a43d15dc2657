/*
 * Custom keypad handler for a single blood-sugar value, stored in popup.value. Digits and the
 * decimal point edit valueEdit at the cursor. The confirm key parses the text and rejects zero and
 * out-of-range values. It then shows the time panel with the current time when
 * popup.useCurrentTime is set, and otherwise uploads at once.
 */
package com.elvavex.record;

import android.inputmethodservice.KeyboardView;
import android.text.Editable;

import com.elvavex.R;
import com.elvavex.util.RangeValidator;
import com.elvavex.util.ToastHelper;

class BloodSugarKeyListener implements KeyboardView.OnKeyboardActionListener {
	final BloodSugarPopup popup;

	BloodSugarKeyListener(BloodSugarPopup popup) {
		this.popup = popup;
	}

	public void onKey(int primaryCode, int[] keyCodes) {
		Editable editable = popup.valueEdit.getText();
		int cursor = popup.valueEdit.getSelectionStart();
		// Input is refused once the cursor is past position 4, but confirm still works.
		if (cursor > 4 && primaryCode != -3) {
			ToastHelper.getInstance().showToast("最多只能输入4位");
		} else if (primaryCode == -3) {
			// -3 is the confirm key
			if (cursor == 0) {
				ToastHelper.getInstance().showToast("请输入血糖");
			} else {
				float value = Float.parseFloat(editable.toString());
				// Zero, such as "0." or "0.00", is rejected and the field is cleared.
				if (value == 0f) {
					ToastHelper.getInstance().showToast("数据格式不正确");
					editable.clear();
				} else {
					popup.value = value;
					if (!RangeValidator.isValidSugar(popup.value)) {
						ToastHelper.getInstance().showToast(
								RangeValidator.msgSugarRange);
					} else if (popup.useCurrentTime) {
						popup.titleText.setText(popup.activity
								.getResources().getString(R.string.bloodsugar_time_title));
						popup.showCurrentTime();
						popup.showPanel(popup.resultPanel,
								popup.keypadPanel, popup.pickerPanel);
					} else
						popup.upload();
				}
			}
		} else if (primaryCode == 46) {
			// 46 is the decimal point; only one is allowed
			if (cursor != 0) {
				int j;
				char[] chars = editable.toString().toCharArray();
				for (j = 0; j < chars.length; j++)
					if (chars[j] == '.')
						return;
				editable.insert(cursor, Character.toString((char) primaryCode));
			} else {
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
