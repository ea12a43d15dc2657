package com.elvavex.activity;

/** Small helpers for the job tests: the next activity and a touch. */
public final class JobHelp {
	private JobHelp() {
	}

	/** The class name of the next activity the app starts (waiting up to 10 s). */
	public static String next() throws InterruptedException {
		return com.elvavex.AppRunner.nextStarted(10000).getComponent().getClassName();
	}

	/** A finger put down on the view. */
	public static void touch(android.view.View v) {
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 5, 5, 0));
	}
}
