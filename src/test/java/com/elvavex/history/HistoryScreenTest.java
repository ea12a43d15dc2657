package com.elvavex.history;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.activity.MainActivity;
import com.elvavex.model.Point;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.myview.SingleLine;
import com.elvavex.util.DateUtils;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the history screen tests: a signed-in user, records made, screens opened. */
public abstract class HistoryScreenTest {
	static final long DAY = 86400;
	String token;

	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		token = AppRunner.signIn("13800000001").getString("token");
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String md(long t) {
		return DateUtils.timestampToMonthDay(String.valueOf(t));
	}

	/** A record made through the create call the record popups use, with the user's token. */
	String create(String host, String kind, String query) throws Exception {
		return AppRunner.get("https://" + host + "/api/record/create/" + kind + "?&token=" + token + query);
	}

	void sugar(int type, String value, long time) throws Exception {
		create("www.record-api.example", "bloodSugar", "&type=" + type + "&value=" + value + "&record_time=" + time);
	}

	void pressure(int type, int high, int low, long time) throws Exception {
		create("www.records.example", "bloodPressure",
				"&type=" + type + "&high_value=" + high + "&low_value=" + low + "&record_time=" + time);
	}

	/** Opens the screen behind a home-screen button; its window then gains focus. */
	public static <T extends Activity> T open(int button) throws Exception {
		MainActivity main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
		main.findViewById(button).performClick();
		T screen = AppRunner.start(AppRunner.nextStarted(5000));
		screen.onWindowFocusChanged(true);
		return screen;
	}

	/** The rows a list shows, each as the texts of the given views joined by " ". */
	public static List<String> rows(ListView list, int... ids) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : ids) {
				text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
			}
			out.add(text.toString());
		}
		return out;
	}

	public static void waitRows(ListView list, int count) throws InterruptedException {
		AppRunner.waitFor(count + " rows", 10000,
				() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/** Waits until a glucose or pressure screen has closed its loading popup. */
	static void settle(Activity screen) throws InterruptedException {
		LoadingPopup loading = screen instanceof BloodGlucoseHistory ? ((BloodGlucoseHistory) screen).loadingIndicator
				: ((BloodPressureHistory) screen).loadingDialog;
		AppRunner.waitFor("loading closed", 10000, () -> !loading.isShowing());
	}

	static PopupWindow modePopup(Activity screen) {
		return screen instanceof BloodGlucoseHistory ? ((BloodGlucoseHistory) screen).modePopup
				: ((BloodPressureHistory) screen).modePopup;
	}

	/** Opens a glucose or pressure screen and switches it to the chart through the mode popup. */
	static <T extends Activity> T chart(int button) throws Exception {
		T screen = open(button);
		settle(screen);
		screen.findViewById(R.id.modeLabel).performClick();
		modePopup(screen).getContentView().findViewById(R.id.type_one).performClick();
		settle(screen);
		return screen;
	}

	/** The values a chart view was given, one a day: "6.0" (SingleLine) or "high/low" (DoubleLine). */
	static String points(View chart) {
		StringBuilder out = new StringBuilder();
		for (Object p : (List<?>) ReflectionHelpers.getField(chart, chart instanceof SingleLine ? "dataValues" : "data")) {
			out.append(out.length() > 0 ? " " : "").append(p instanceof Point ? ((Point) p).high + "/" + ((Point) p).low : p);
		}
		return out.toString();
	}

	/** A touch sent through the screen's window at a point of its chart, in the chart's own pixels. */
	static void touch(Activity screen, int action, float x, float y) {
		int[] at = new int[2];
		screen.findViewById(R.id.lineChart).getLocationInWindow(at);
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
	}

	/** The chart's 40dp padding in pixels: the day labels below the plot, the limit handles right of it. */
	static float pad(View chart) {
		return 40 * chart.getResources().getDisplayMetrics().density;
	}

	/** A swipe along the band of day labels at the chart's foot. */
	static void swipe(Activity screen, float from, float to) {
		View chart = screen.findViewById(R.id.lineChart);
		float y = chart.getHeight() - pad(chart) / 2;
		touch(screen, MotionEvent.ACTION_DOWN, from, y);
		touch(screen, MotionEvent.ACTION_UP, to, y);
	}

	/** The texts the chart draws now (marker, counts, labels), drawn as the screen draws it. */
	static String drawn(View chart) {
		StringBuilder texts = new StringBuilder();
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.append(text).append(' ');
			}
		});
		return texts.toString();
	}

	/** A finger held on day i of a week chart's plot: what the chart then draws. */
	static String press(Activity screen, int day) {
		View chart = screen.findViewById(R.id.lineChart);
		float x = pad(chart) + day * (chart.getWidth() - 2 * pad(chart)) / 6;
		drawn(chart); // the screen has drawn the chart before a finger reaches it
		touch(screen, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f);
		String texts = drawn(chart);
		touch(screen, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f);
		return texts;
	}

	/** Drags a limit's handle, right of the plot, from one share of the plot's height to another. */
	static void drag(Activity screen, float from, float to) {
		View chart = screen.findViewById(R.id.lineChart);
		float x = chart.getWidth() - pad(chart) / 2, plot = chart.getHeight() - 2 * pad(chart);
		touch(screen, MotionEvent.ACTION_DOWN, x, pad(chart) + from * plot);
		touch(screen, MotionEvent.ACTION_MOVE, x, pad(chart) + to * plot);
		touch(screen, MotionEvent.ACTION_UP, x, pad(chart) + to * plot);
	}

	/** A day as the chart's marker names it, e.g. "12月14日". */
	static String day(long t) {
		return md(t).replace("-", "月") + "日";
	}
}
