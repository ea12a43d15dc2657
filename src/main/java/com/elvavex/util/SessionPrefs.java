package com.elvavex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in session: token, profile info (JSON text), user id and the next-notice JSON.
 * Every getter returns "" when nothing was saved.
 */
public class SessionPrefs {
	private static final String PREFS_NAME = "session";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_INFO = "info";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_NEXT = "next";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getToken(Context context) {
		return get(context, KEY_TOKEN);
	}

	public static void saveToken(Context context, String token) {
		put(context, KEY_TOKEN, token);
	}

	public static String getInfo(Context context) {
		return get(context, KEY_INFO);
	}

	public static void saveInfo(Context context, String info) {
		put(context, KEY_INFO, info);
	}

	public static String getUserId(Context context) {
		return get(context, KEY_USER_ID);
	}

	public static void saveUserId(Context context, String userId) {
		put(context, KEY_USER_ID, userId);
	}

	/** The next notice as JSON text, "false" when the server has none, "" before any fetch. */
	public static String getNext(Context context) {
		return get(context, KEY_NEXT);
	}

	public static void saveNext(Context context, String next) {
		put(context, KEY_NEXT, next);
	}

	/** Forgets token, info, user id and next notice. */
	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}
