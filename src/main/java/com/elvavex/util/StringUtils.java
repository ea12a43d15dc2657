package com.elvavex.util;

public class StringUtils {

	/** True for a non-null string with at least one character. */
	public static boolean isNotNullOrEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isPhoneNumber(String str) {
		return str != null && str.matches("1\\d{10}");
	}
}
