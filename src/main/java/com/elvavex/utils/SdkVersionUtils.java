/*
 * Reports whether the running Android API level is Honeycomb or later.
 */
package com.elvavex.utils;

import android.os.Build;

public class SdkVersionUtils {

	public static boolean isAtLeastHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
