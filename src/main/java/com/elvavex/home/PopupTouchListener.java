/*
 * Closes the home menu popup when its content view is touched. It turns off focusability first and
 * returns true so the touch is consumed.
 */
package com.elvavex.home;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class PopupTouchListener implements OnTouchListener {
	
	final HomeFragment owner;
	
	PopupTouchListener(HomeFragment owner) {
		this.owner = owner;
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.menuPopup.setFocusable(false);
        owner.menuPopup.dismiss();
        return true;
    }
}
