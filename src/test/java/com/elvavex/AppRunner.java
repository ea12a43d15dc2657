package com.elvavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import backend.StandInServer;

import com.elvavex.util.SessionPrefs;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts activities as the app asks for them under Robolectric, and waits
 * (idling the main looper) for the next activity the app starts.
 */
public final class AppRunner {
	private AppRunner() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates, starts and resumes the activity the intent names (explicitly or by its filter). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<T> type = (Class<T>) Class.forName(component.getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity the app starts within the time given, or null. */
	public static Intent nextStarted(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		do {
			idle();
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Idles the main looper until the condition holds; fails after the time given. */
	public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle();
			Thread.sleep(20);
		}
	}

	/** Runs what is due on the main looper (Volley answers, posted runnables). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signs a user in at the stand-in backend (SMS code, then login, as LoginActivity does) and
	 * stores the session as LoginActivity stores it. Returns the login's result object.
	 */
	public static JSONObject signIn(String phone) throws Exception {
		get("https://www.health-app.example/api/user/sendValidateCode?&phone=" + phone);
		String code = StandInServer.lastCode(phone);
		JSONObject result = new JSONObject(get("https://www.health-app.example/api/user/login?&phone="
				+ phone + "&code=" + code)).getJSONObject("result");
		SessionPrefs.saveToken(app(), result.getString("token"));
		SessionPrefs.saveInfo(app(), result.toString());
		SessionPrefs.saveUserId(app(), result.getString("id"));
		return result;
	}

	/** A GET to the stand-in backend (through the proxy settings); the answer's text. */
	public static String get(String url) throws IOException {
		return request("GET", url);
	}

	/** A POST with no body to the stand-in backend; the answer's text. */
	public static String post(String url) throws IOException {
		return request("POST", url);
	}

	private static String request(String method, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Points the proxy at a closed port, so requests fail; StandInServer.start() undoes it. */
	public static void offline() {
		System.setProperty("https.proxyPort", "1");
	}

	/** The intent the launcher sends for this app. */
	public static Intent launcher() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}
}
