/*
 * Wraps two SharedPreferences files: STAMP holds a numeric stamp string, and CONFIG holds five
 * category strings plus a download flag. nextStamp only reads and increments the stamp; saveStamp
 * is the only method here that writes it, so callers must save the returned value to advance it.
 * saveConfig parses a JSON object whose keys "1" to "5" map to diet, mood, sleep, sport and
 * symptom, and sets the download flag. isDownloaded and getConfig read those values back.
 */
package com.elvavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvavex.bean.HealthData;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class PrefsHelper {
	public static String stampPrefsName = "STAMP";
	public static String stampKey = "health_stamp";
	public static String configPrefsName = "CONFIG";
	public static String dietKey = "diet";
	public static String moodKey = "mood";
	public static String sleepKey = "sleep";
	public static String sportKey = "sport";
	public static String symptomKey = "symptom";
	public static String downloadKey = "download";

	public static String nextStamp(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(stampPrefsName,
				Context.MODE_PRIVATE);
		// A missing stamp defaults to "0", which also serves as the first-use marker.
		String stamp = prefs.getString(stampKey, "0");
		// Until a stamp other than "0" is saved, every call deletes all HealthData rows again.
		if (stamp.equals("0")) {
			// 第一次添加,移除全部数据
			DataSupport.deleteAll(HealthData.class);
		}
		// For example, a stored "41" returns "42", and the default "0" returns "1"; a non-numeric
		// stamp throws NumberFormatException.
		return String.valueOf(Long.valueOf(stamp) + 1);
	}

	public static void setDownloadFlag(boolean flag, Context context) {
		// commit writes synchronously, and its result is ignored here.
		context.getSharedPreferences(configPrefsName, Context.MODE_PRIVATE).edit().putBoolean(downloadKey, flag).commit();
	}

	public static boolean saveStamp(String stamp, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(stampPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(stampKey, stamp);
		return editor.commit();
	}

	public static void saveConfig(String response, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(configPrefsName, Context.MODE_PRIVATE);
		try {
			JSONObject json = new JSONObject(response);
			// getString throws on any missing key, so nothing is written unless all five keys are
			// present.
			String diet = json.getString("1");
			String mood = json.getString("2");
			String sleep = json.getString("3");
			String sport = json.getString("4");
			String symptom = json.getString("5");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(dietKey, diet);
			editor.putString(moodKey, mood);
			editor.putString(sleepKey, sleep);
			editor.putString(sportKey, sport);
			editor.putString(symptomKey, symptom);
			// The flag is set in the same commit as the five values, so it is true only when they
			// were stored together.
			editor.putBoolean(downloadKey, true);
			editor.commit();
		} catch (final JSONException e) {
			e.printStackTrace();
		}

	}

	public static boolean isDownloaded(Context context) {
		return context.getSharedPreferences(configPrefsName, Context.MODE_PRIVATE).getBoolean(downloadKey, false);
	}

	public static String getConfig(String key, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(configPrefsName, Context.MODE_PRIVATE);
		// Returns an empty string for a key that was never saved.
		return prefs.getString(key, "");
	}
}
