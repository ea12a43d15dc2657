/*
 * Steps the popup's dots TextView through "", ".", "..", "..." every 500 ms, and each run reposts
 * itself on the popup's handler so the cycle never stops on its own.
 */
package com.elvavex.myview;

class DotsAnimator implements Runnable {
	final LoadingPopup popup;

	DotsAnimator(LoadingPopup popup) {
		this.popup = popup;
	}

	public void run() {

		popup.dotsFrame++;
		popup.dotsFrame %= 4;
		switch (popup.dotsFrame) {
		case 0:
			popup.dotsView.setText("");
			break;

		case 1:
			popup.dotsView.setText(".");
			break;

		case 2:
			popup.dotsView.setText("..");
			break;

		case 3:
			popup.dotsView.setText("...");
			break;
		}
		popup.handler.postDelayed(this, 500L);
	}

}
