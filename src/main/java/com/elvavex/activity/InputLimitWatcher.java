package com.elvavex.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.elvavex.R;

/**
 * Caps the verification code field at minCodeLength characters, and switches the login button
 * style and agreedToTerms once that length is reached.
 */
class InputLimitWatcher implements TextWatcher {
    final LoginActivity activity;

    InputLimitWatcher(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // An edit starting at or past the limit cuts the text back to minCodeLength and puts the
        // cursor at its end.
        if (start > this.activity.minCodeLength - 1) {
            this.activity.codeInput.setText(charSequence.subSequence(0, this.activity.minCodeLength));
            this.activity.codeInput.setSelection(this.activity.minCodeLength);
        }
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Re-evaluated on every change, so deleting below the limit reverts both the style and the
        // flag.
        if (charSequence.length() >= this.activity.minCodeLength) {
            this.activity.loginButton.setBackgroundResource(R.drawable.shape_button_bg);
            this.activity.agreedToTerms = true;
            return;
        }
        this.activity.loginButton.setBackgroundResource(R.drawable.shape_button_bgf1);
        this.activity.agreedToTerms = false;
    }
}
