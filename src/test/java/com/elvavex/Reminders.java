package com.elvavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.elvavex.bean.DailyRemind;
import com.elvavex.util.DateUtils;
import com.elvavex.util.NoticeFetcher;
import com.elvavex.util.SessionPrefs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Test helper for the reminder jobs. The app and the stand-in server both read the JVM's default
 * time zone, so moving it makes "now" a chosen local time of day: the same reminder rules then
 * have ended and upcoming slots at any real hour.
 */
public final class Reminders {
	private static TimeZone saved;

	private Reminders() {
	}

	/** Makes the local time now hour:minute by moving the default time zone (undo: restore). */
	public static void at(int hour, int minute) {
		long utc = System.currentTimeMillis() / 60000 % 1440;
		long offset = Math.floorMod(hour * 60 + minute - utc + 720, 1440) - 720;
		zone(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offset * 60)));
	}

	/** Sets the default time zone (undo: restore). */
	public static void zone(TimeZone zone) {
		if (saved == null)
			saved = TimeZone.getDefault();
		TimeZone.setDefault(zone);
	}

	public static void restore() {
		if (saved != null)
			TimeZone.setDefault(saved);
		saved = null;
	}

	public static boolean sunday() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	/** The day's stamp NoticeFetcher stores ("" when none). */
	public static String stamp() {
		return AppRunner.app().getSharedPreferences("remind", 0).getString("stamp", "");
	}

	/** The session's token; signs a user in first when there is none. */
	public static String token() throws Exception {
		String token = SessionPrefs.getToken(AppRunner.app());
		return token.isEmpty() ? AppRunner.signIn("13900000007").getString("token") : token;
	}

	/** Sets today's status of a rule at the server, as notice/update does. */
	public static void mark(String ruleId, int status) throws Exception {
		send("PUT", "https://notice.example/api/notice/update?&token=" + token() + "&rule_id=" + ruleId
				+ "&handle_time=0&status=" + status + "&day=" + DateUtils.getToday(), "");
	}

	/** Fetches the day's reminders through NoticeFetcher (signing a user in first); the token. */
	public static String fetch() throws Exception {
		String token = token();
		AppRunner.app().getSharedPreferences("remind", 0).edit().clear().commit();
		NoticeFetcher.getInstance().fetchNotices(AppRunner.app(), token);
		AppRunner.waitFor("reminders", 10000, () -> !stamp().isEmpty());
		return token;
	}

	public static List<DailyRemind> rows() {
		return DataSupport.findAll(DailyRemind.class);
	}

	/** The server's status of a rule today for the signed-in user. */
	public static int serverStatus(String ruleId) {
		try {
			JSONArray list = new JSONObject(AppRunner.get("https://notice.example/api/notice/list?&token="
					+ token() + "&day=" + DateUtils.getToday())).getJSONObject("result").getJSONArray("list");
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).getString("rule_id").equals(ruleId))
					return list.getJSONObject(i).getInt("status");
			return -1;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) AppRunner.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The pending alarm whose intent goes to the receiver class, or null. */
	public static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
				return a;
		return null;
	}

	/** The localId the pending reminder alarm carries, or -1 when none is pending. */
	public static int chainId() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(com.elvavex.receiver.OneShotAlarmReceiver.class);
		return alarm == null ? -1 : shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1);
	}

	/** A POST (form body) or PUT to the stand-in; the answer's text. */
	public static String send(String method, String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
