package com.elvavex.util;

import android.util.Log;

/** Debug logging under one tag. */
public class Logger {
	private static final String TAG = "AppLog";

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}
}
