/*
 * Vibrates the device with a pattern and keeps the Vibrator in a static field so that a later
 * cancelVibrate can stop it.
 */
package com.elvavex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

public class VibratorHelper {
	private static Vibrator vibrator;

	public static void cancelVibrate() {
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	@SuppressLint("NewApi")
	public static void vibrate(Activity act, long[] pattern, boolean isRepeat) {
		vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		boolean hasVibrator = true;
		// hasVibrator exists only from Honeycomb on, so older devices are assumed to have a
		// vibrator.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			hasVibrator = vibrator.hasVibrator();
		}
		if (hasVibrator) {
			vibrator.vibrate(pattern, isRepeat ? 1 : -1);
			//等于-1表示不重复，等于1表示从pattern的索引1处开始循环
		}
	}

}
