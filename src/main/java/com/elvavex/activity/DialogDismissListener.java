/*
 * Dismiss listener that moves focus to the edit screen's height field each time the dialog it is
 * attached to closes.
 */
package com.elvavex.activity;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

	final EditActivity activity;

	DialogDismissListener(EditActivity editactivity) {
		activity = editactivity;
	}

	@Override
	public void onDismiss(DialogInterface dialoginterface) {
		activity.focusHeightInput();
	}
}
