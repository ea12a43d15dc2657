package com.elvavex.activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Small helpers for the job tests: a POST to the stand-in, and cutting the network. */
public final class JobHelp {
	private JobHelp() {
	}

	/** A POST with no body to the stand-in backend; the answer's text. */
	public static String post(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The class name of the next activity the app starts (waiting up to 10 s). */
	public static String next() throws InterruptedException {
		return com.elvavex.AppRunner.nextStarted(10000).getComponent().getClassName();
	}

	/** A finger put down on the view. */
	public static void touch(android.view.View v) {
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 5, 5, 0));
	}

	/** Points the proxy at a closed port, so requests fail; StandInServer.start() undoes it. */
	public static void offline() {
		System.setProperty("http.proxyPort", "1");
	}
}
