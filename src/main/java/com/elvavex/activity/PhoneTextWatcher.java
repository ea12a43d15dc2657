/*
 * Watches the login phone field: it caps the text at eleven characters and, as the length crosses
 * eleven, enables the code field and restyles the verify and login buttons using the login
 * screen's canSendCode and codeEntered flags.
 */
package com.elvavex.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.elvavex.R;

class PhoneTextWatcher implements TextWatcher {

	final LoginActivity activity;

	PhoneTextWatcher(LoginActivity loginactivity) {
		activity = loginactivity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
		// An edit that starts at index 11 or later means the old text already has at least eleven
		// characters, so subSequence(0, 11) stays in range; the field is reset to those eleven and
		// the cursor is placed after them.
		if (start > 10) {
			activity.phoneInput.setText(charsequence.subSequence(0, 11));
			activity.phoneInput.setSelection(11);
		}
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
		// Eleven or more characters enable the code field. The verify button looks active only
		// while canSendCode, and login additionally needs codeEntered.
		if (charsequence.length() >= 11) {
			activity.codeInput.setEnabled(true);
			if (activity.canSendCode) {
				activity.verifyButton.setBackgroundResource(R.drawable.btn_text_bg);
				if (activity.codeEntered)
					activity.loginButton.setBackgroundResource(R.drawable.btn_text_bg);
			}
		} else {
			activity.verifyButton.setBackgroundResource(R.drawable.btn_code_bg);
			activity.codeInput.setEnabled(false);
			if (activity.codeEntered)
				activity.loginButton.setBackgroundResource(R.drawable.btn_code_bg);
		}
	}
}
