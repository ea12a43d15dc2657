/*
 * Touch listener for a LoadingPopup's content view: every touch makes the popup unfocusable,
 * dismisses it, posts its dismiss message and consumes the event.
 */
package com.elvavex.myview;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements android.view.View.OnTouchListener {
	final LoadingPopup popup;

	DismissTouchListener(LoadingPopup popup) {
		this.popup = popup;
	}

	public boolean onTouch(View view, MotionEvent motionevent) {
		popup.popupWindow.setFocusable(false);
		popup.dismissAndNotify();
		return true;
	}
}
