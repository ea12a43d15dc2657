package com.elvavex.utils;

import android.os.Build;

public class SdkVersionUtils {

	public static boolean isAtLeastHoneycomb() {
		// API level 11 is Android 3.0 Honeycomb.
		return Build.VERSION.SDK_INT >= 11;
	}
}
