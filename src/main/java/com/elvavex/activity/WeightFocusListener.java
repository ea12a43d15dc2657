package com.elvavex.activity;

import android.view.View;

import com.elvavex.util.ToastHelper;

class WeightFocusListener implements View.OnFocusChangeListener {

	final EditActivity activity;

	WeightFocusListener(EditActivity editactivity) {
		activity = editactivity;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Runs on both focus gain and loss. A value of 500 or more warns; the text is not changed,
		// and text that is not a number yet (such as a lone ".") gives no warning.
		String weight = activity.weightInput.getText().toString();
		try {
			if (weight != null && !weight.equals("")
					&& Float.valueOf(weight).floatValue() >= 500F)
				ToastHelper.getInstance().showToast("体重超过合理范围");
		} catch (NumberFormatException e) {
		}

	}
}
