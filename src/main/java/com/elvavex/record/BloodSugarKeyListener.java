package com.elvavex.record;

import android.inputmethodservice.KeyboardView;
import android.text.Editable;

import com.elvavex.util.RangeValidator;
import com.elvavex.util.ToastHelper;

class BloodSugarKeyListener implements KeyboardView.OnKeyboardActionListener {
	final BloodSugarPopup activity;

	BloodSugarKeyListener(BloodSugarPopup activity) {
		this.activity = activity;
	}

	public void onKey(int primaryCode, int[] keyCodes) {
		Editable localEditable = activity.valueEdit.getText();
		int str = activity.valueEdit.getSelectionStart();
		if (str > 4 && primaryCode != -3) {
			ToastHelper.getInstance().showToast("最多只能输入4位");
		} else if (primaryCode == -3) {
			// -3 is the confirm key
			if (str == 0) {
				ToastHelper.getInstance().showToast("请输入血糖");
			} else {
				float f = Float.parseFloat(localEditable.toString());
				if (f == 0f) {
					ToastHelper.getInstance().showToast("数据格式不正确");
					localEditable.clear();
				} else {
					activity.value = f;
					if (!RangeValidator.isValidSugar(activity.value)) {
						ToastHelper.getInstance().showToast(
								RangeValidator.msgSugarRange);
					} else if (activity.useCurrentTime) {
						activity.titleText.setText(activity.activity
								.getResources().getString(2131427424));
						activity.restoreLastValue();
						activity.showPanel(activity.resultPanel,
								activity.keypadPanel, activity.pickerPanel);
					} else
						activity.upload();
				}
			}
		} else if (primaryCode == 46) {
			// 46 is the decimal point; only one is allowed
			if (str != 0) {
				int len;
				char[] ch_value = localEditable.toString().toCharArray();
				for (len = 0; len < ch_value.length; len++)
					if (ch_value[len] == '.')
						return;
				localEditable.insert(str, Character.toString((char) primaryCode));
			} else {
				localEditable.insert(0, "0.");
			}
		} else if ((str <= 0) || (!localEditable.toString().equals("0"))) {
			localEditable.insert(str, Character.toString((char) primaryCode));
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
