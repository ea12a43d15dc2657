package com.elvavex.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.elvavex.R;

/**
 * Caps the verification code field at codeLength characters, and switches the login button
 * style and codeEntered once that length is reached.
 */
class InputLimitWatcher implements TextWatcher {
    final LoginActivity activity;

    InputLimitWatcher(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // An edit starting at or past the limit cuts the text back to codeLength and puts the
        // cursor at its end.
        if (start > this.activity.codeLength - 1) {
            this.activity.codeInput.setText(charSequence.subSequence(0, this.activity.codeLength));
            this.activity.codeInput.setSelection(this.activity.codeLength);
        }
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Re-evaluated on every change, so deleting below the limit reverts both the style and the
        // flag.
        if (charSequence.length() >= this.activity.codeLength) {
            this.activity.loginButton.setBackgroundResource(R.drawable.shape_button_bg);
            this.activity.codeEntered = true;
            return;
        }
        this.activity.loginButton.setBackgroundResource(R.drawable.shape_button_bgf1);
        this.activity.codeEntered = false;
    }
}
