package com.elvavex.activity;

import android.view.View;

import com.elvavex.util.ToastHelper;

class HeightFocusListener implements View.OnFocusChangeListener {

	final EditActivity activity;

	HeightFocusListener(EditActivity editactivity) {
		activity = editactivity;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Checked only when the field loses focus. A value of 300 or more warns but is kept; text
		// that is not a number yet (such as a lone ".") gives no warning.
		if (!hasFocus) {
			String height = activity.heightInput.getText().toString();
			try {
				if (height != null && !height.equals("")
						&& Float.valueOf(height).floatValue() >= 300F)
					ToastHelper.getInstance().showToast("身高超过合理范围");
			} catch (NumberFormatException e) {
			}
		}
	}
}
