package com.elvavex.record;

import android.inputmethodservice.KeyboardView;
import android.text.Editable;

import com.elvavex.R;
import com.elvavex.util.RangeValidator;
import com.elvavex.util.ToastHelper;

class BloodPressureKeyListener implements KeyboardView.OnKeyboardActionListener {
	final BloodPressurePopup activity;

	BloodPressureKeyListener(BloodPressurePopup activity) {
		this.activity = activity;
	}

	public void onKey(int primaryCode, int[] keyCodes) {
		Editable localEditable = activity.valueEdit.getText();
		int i = activity.valueEdit.getSelectionStart();
		if (i > 5 && primaryCode != -3) {
			ToastHelper.getInstance().showToast("最多只能输入5位");
		} else if (primaryCode == -3) {
			// -3 is the next/confirm key: first the systolic value, then the diastolic one
			if (i == 0) {
				ToastHelper.getInstance().showToast("请输入血压");
			} else {
				String str = localEditable.toString();
				float f = Float.parseFloat(str);
				if (f == 0.0F) {
					ToastHelper.getInstance().showToast("数据格式不正确");
					localEditable.clear();
				} else if (activity.nextKey.label.equals("下一步")) {
					activity.highValue = f;
					activity.highText = str;
					if (!RangeValidator.isValidSystolic(activity.highValue)) {
						ToastHelper.getInstance().showToast(
								RangeValidator.msgSystolicRange);
					} else {
						activity.nextKey.label = "确定";
						activity.titleText
								.setText(activity.activity
										.getResources()
										.getString(
												R.string.bloodpressure_low_input_title));
						localEditable.clear();
					}
				} else if (activity.nextKey.label.equals("确定")) {
					activity.lowValue = f;
					activity.lowText = str;
					if (!RangeValidator.isValidDiastolic(activity.lowValue)) {
						ToastHelper.getInstance().showToast(
								RangeValidator.msgDiastolicRange);
					} else if (activity.lowValue >= activity.highValue) {
						ToastHelper.getInstance().showToast("输入有误，低压不能高于高压！");
					} else if (activity.isNewRecord) {
						activity.titleText.setText(activity.activity
								.getResources().getString(2131427427));
						activity.restorePickerValues();
						activity.showOnlyPanel(activity.summaryPanel,
								activity.inputPanel, activity.selectPanel);
					} else {
						activity.uploadRecord();
					}
				}
			}
		} else if (primaryCode == 46) {
			// 46 is the decimal point; only one is allowed
			if (i != 0) {
				char[] arrayOfChar = localEditable.toString().toCharArray();
				for (int j = 0; j < arrayOfChar.length; j++)
					if (arrayOfChar[j] == '.')
						return;
				localEditable.insert(i, Character.toString((char) primaryCode));
			} else {
				localEditable.insert(0, "0.");
			}
		} else if ((i <= 0) || (!localEditable.toString().equals("0"))) {
			localEditable.insert(i, Character.toString((char) primaryCode));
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
