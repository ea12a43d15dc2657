/*
 * Drives the blood glucose and blood pressure history screens through the same jobs. These cover
 * syncing records from the backend into the local LitePal store, switching between list and chart,
 * and the seven-day chart with its per-day values and draggable limit lines. They also cover
 * period choices with swipe paging and recording a new value through a popup keypad. Records are
 * put on the server with sugar and pressure, giving type, value and time, and screens are opened
 * from their home buttons through open or chart. Results are read back as row text, chart point
 * strings and drawn text. Several tests change the default Locale and put it back in finally,
 * because digits and decimal marks change how chart labels read.
 */
package com.elvavex.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.bean.BloodGlucose;
import com.elvavex.bean.BloodPressure;
import com.elvavex.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Jobs 39-43: glucose and pressure history, each job on both screens. */
@RunWith(RobolectricTestRunner.class)
public class BloodHistoryTest extends HistoryScreenTest {
	/**
	 * Row view ids, date, type and value, whose texts make up one string per list item, as in the
	 * expected rows below.
	 */
	static final int[] ROW = { R.id.recordDate, R.id.recordType, R.id.recordValue };

	@Test
	public void job39SyncFromStampListsNewestFirstAndReplacesResyncedDays() throws Exception {
		// Glucose two days and one minute back, pressure one day and thirty seconds back; both
		// lists must come out newest first.
		long t = now();
		sugar(2, "5.5", t - 2 * DAY);
		sugar(3, "8.1", t - 60);
		pressure(1, 130, 85, t - DAY);
		pressure(2, 121, 80, t - 30);
		BloodGlucoseHistory glucose = open(R.id.home_btn_glucose_records);
		waitRows(glucose.recordList, 2);
		assertEquals(Arrays.asList(md(t - 60) + " 餐后血糖 8.1", md(t - 2 * DAY) + " 空腹血糖 5.5"),
				rows(glucose.recordList, ROW));
		BloodPressureHistory pressure = open(R.id.home_btn_pressure_records);
		waitRows(pressure.listView, 2);
		assertEquals(Arrays.asList(md(t - 30) + " 清晨血压 121，80", md(t - DAY) + " 随机血压 130，85"),
				rows(pressure.listView, ROW));
		// After a sync both stamps hold the start of today, the point the next sync starts from.
		String today = DateUtils.getDayStartTimestamp(String.valueOf(t));
		assertEquals(today, glucose.getSharedPreferences("data", 0).getString("glucose_stamp", null));
		assertEquals(today, glucose.getSharedPreferences("data", 0).getString("pressure_stamp", null));

		sugar(2, "6.0", t - 10); // today's records come again with it, and replace the stored ones
		// Three rows, not four: today's earlier record comes back with the new one and replaces
		// its stored copy, and the same holds for pressure below.
		waitRows(((BloodGlucoseHistory) open(R.id.home_btn_glucose_records)).recordList, 3);
		assertEquals(3, DataSupport.findAll(BloodGlucose.class).size());
		pressure(1, 140, 90, t - 10);
		waitRows(((BloodPressureHistory) open(R.id.home_btn_pressure_records)).listView, 3);
		assertEquals(3, DataSupport.findAll(BloodPressure.class).size());
	}

	@Test
	public void job40ModePopupSwitchesListAndChart() throws Exception {
		sugar(2, "5.5", now() - 60);
		pressure(2, 121, 80, now() - 60);
		// The same steps run on each screen, each opened fresh from its home button.
		for (Activity screen : new Activity[] { open(R.id.home_btn_glucose_records), open(R.id.home_btn_pressure_records) }) {
			settle(screen);
			View list = screen.findViewById(R.id.modeContainer);
			TextView label = screen.findViewById(R.id.modeLabel);
			label.performClick();
			PopupWindow popup = modePopup(screen);
			popup.getContentView().findViewById(R.id.type_one).performClick();
			settle(screen);
			assertEquals(View.GONE, list.getVisibility());
			assertEquals("趋势图表", label.getText().toString());
			// Index 6 is the last of seven daily points, today, which holds the record made a
			// minute earlier; pressure points read high/low.
			assertEquals(screen instanceof BloodGlucoseHistory ? "5.5" : "121/80",
					points(screen.findViewById(R.id.lineChart)).split(" ")[6]);
			// Reopening must show the same popup, whose second entry brings the list back.
			label.performClick();
			assertEquals(true, popup.isShowing());
			popup.getContentView().findViewById(R.id.type_two).performClick();
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals("记录列表", label.getText().toString());
		}
	}

	@Test
	public void job41ChartShowsOneValuePerDayForTheChosenTab() throws Exception {
		long t = now();
		sugar(2, "5.0", t - 2 * DAY);
		sugar(2, "5.1", t - 2 * DAY + 60);
		sugar(2, "5.3", t - 2 * DAY + 90);
		sugar(2, "6.5", t - 30);
		sugar(2, "8.2", t - 20);
		sugar(3, "9.0", t - 10);
		pressure(2, 120, 80, t - DAY);
		pressure(2, 131, 91, t - DAY + 60);
		pressure(1, 140, 95, t - 30);
		pressure(1, 150, 100, t - 20);
		pressure(2, 135, 88, t - 10);
		BloodGlucoseHistory glucose = chart(R.id.home_btn_glucose_records);
		// Points run oldest to newest over seven days, with 0.0 on days without a reading of the
		// chosen type; the type-3 reading only appears after switching tab.
		assertEquals("0.0 0.0 0.0 0.0 5.1 0.0 8.2", points(glucose.glucoseChart));
		// Point 4 is two days back and shows its value with the date; point 5, yesterday, has no
		// glucose reading and shows the no-record text.
		assertTrue(press(glucose, 4).contains("5.1 " + day(t - 2 * DAY)));
		assertTrue(press(glucose, 5).contains("无记录 " + day(t - DAY)));
		// With the upper limit at 10.0 both of the week's values lie below it.
		assertTrue(drawn(glucose.glucoseChart).contains("2 ↓ 0 ↑"));
		drag(glucose, 2 / 6f, 3.5f / 6); // the limit line from 10.0 to 7.0
		// At 7.0 the 8.2 reading lies above the limit while 5.1 stays below, so each count becomes
		// one.
		assertTrue(drawn(glucose.glucoseChart).contains("1 ↓ 1 ↑"));
		glucose.findViewById(R.id.primaryStateBtn).performClick();
		// The other tab holds only today's type-3 reading.
		assertEquals("0.0 0.0 0.0 0.0 0.0 0.0 9.0", points(glucose.glucoseChart));
		BloodPressureHistory pressure = chart(R.id.home_btn_pressure_records);
		// Yesterday's two readings, 120/80 and 131/91, show as 125/85.
		assertEquals("0/0 0/0 0/0 0/0 0/0 125/85 135/88", points(pressure.chart));
		assertTrue(press(pressure, 5).contains("125 " + day(t - DAY) + " 85 "));
		assertTrue(drawn(pressure.chart).contains("2 ↓ 2 ↓ 0 ↑ 0 ↑"));
		drag(pressure, 60 / 180f, 70 / 180f); // the high limit from 140 to 130
		// The high values 125 and 135 now fall on either side of 130, while the low values keep
		// their counts.
		assertTrue(drawn(pressure.chart).contains("1 ↓ 2 ↓ 1 ↑ 0 ↑"));
		pressure.findViewById(R.id.primaryStateBtn).performClick();
		assertEquals("0/0 0/0 0/0 0/0 0/0 0/0 150/100", points(pressure.chart));
	}

	@Test
	public void job41LimitsDragWhereNumbersReadOtherwise() throws Exception {
		BloodGlucoseHistory glucose = chart(R.id.home_btn_glucose_records);
		Locale given = Locale.getDefault();
		drawn(glucose.glucoseChart); // the screen has drawn the chart before a finger reaches it
		try {
			Locale.setDefault(Locale.GERMANY); // "7,0"
			drag(glucose, 2 / 6f, 3.5f / 6);
			// The drag must still land on 7.0 when the decimal mark is a comma.
			assertEquals(7.0f, (float) ReflectionHelpers.getField(glucose.glucoseChart, "upperSelected"), 0.01f);
			Locale.setDefault(new Locale("ar", "EG")); // Arabic-Indic digits
			drag(glucose, 3.5f / 6, 2 / 6f);
			// Dragging back must reach 10.0 when labels are written in Arabic-Indic digits.
			assertEquals(10.0f, (float) ReflectionHelpers.getField(glucose.glucoseChart, "upperSelected"), 0.01f);
			Locale.setDefault(given);
			BloodPressureHistory pressure = chart(R.id.home_btn_pressure_records);
			drawn(pressure.chart);
			Locale.setDefault(Locale.forLanguageTag("fa-IR"));
			// Under Persian digits the pressure chart's high limit must still move to 130.
			drag(pressure, 60 / 180f, 70 / 180f);
			assertEquals(130f, (float) ReflectionHelpers.getField(pressure.chart, "upperLimit"), 0.01f);
		} finally {
			Locale.setDefault(given);
		}
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land") // a phone on its side
	public void job41NoRecordMarkerStaysOnAWideShortChart() throws Exception {
		for (Activity screen : new Activity[] { chart(R.id.home_btn_glucose_records), chart(R.id.home_btn_pressure_records) }) {
			View chart = screen.findViewById(R.id.lineChart);
			// The y at which the no-record text is drawn, or -1 if it never is.
			float[] at = { -1 };
			drawn(chart);
			// A press in the middle of the empty chart brings up the no-record marker, which the
			// drawing below captures.
			touch(screen, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f);
			// A canvas that overrides drawText records where the marker goes without rendering it.
			chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					at[0] = "无记录".equals(text) ? y : at[0];
				}
			});
			touch(screen, MotionEvent.ACTION_UP, chart.getWidth() / 2f, chart.getHeight() / 2f);
			// The marker must lie on the plot, above the padding kept for the day labels, even on
			// a wide, short chart.
			assertTrue(chart.getWidth() + "x" + chart.getHeight() + ": 无记录 at y " + at[0],
					at[0] > 0 && at[0] < chart.getHeight() - pad(chart)); // on the plot, above the day labels
		}
	}

	@Test
	public void job42PeriodsAndSwipePaging() throws Exception {
		long t = now();
		// Records 20 and 40 days back: one inside the one-month window and one on the page before
		// it.
		sugar(2, "5.0", t - 20 * DAY);
		sugar(2, "6.0", t - 40 * DAY);
		pressure(2, 120, 80, t - 20 * DAY);
		pressure(2, 130, 85, t - 40 * DAY);
		for (Activity screen : new Activity[] { chart(R.id.home_btn_glucose_records), chart(R.id.home_btn_pressure_records) }) {
			View chart = screen.findViewById(R.id.lineChart);
			TextView period = screen.findViewById(R.id.periodButton);
			String[] days = screen instanceof BloodGlucoseHistory ? new String[] { "5.0", "6.0" } : new String[] { "120/80", "130/85" };
			period.performClick();
			PopupWindow periods = screen instanceof BloodGlucoseHistory ? ((BloodGlucoseHistory) screen).rangePopup
					: ((BloodPressureHistory) screen).periodPopup;
			TextView month = periods.getContentView().findViewById(R.id.oneMonth);
			assertEquals("最近一个月", month.getText().toString());
			month.performClick();
			settle(screen);
			assertEquals("最近一个月", period.getText().toString());
			// One month is 31 daily points with today at index 30, so the 20-day-old record sits
			// at index 10.
			assertEquals(31, points(chart).split(" ").length);
			assertEquals(days[0], points(chart).split(" ")[10]);
			// Swiping right pages back to the 31 days from 61 to 31 days ago, where the 40-day-old
			// record sits at index 21.
			swipe(screen, 20, 300);
			// The list is fetched once and then polled, so the test relies on the chart updating
			// this same list in place.
			List<?> labels = ReflectionHelpers.getField(chart, "xLabels");
			String older = md(t - 61 * DAY) + " " + md(t - 31 * DAY);
			AppRunner.waitFor("older page", 10000, () -> older.equals(labels.get(0) + " " + labels.get(30)));
			assertEquals(days[1], points(chart).split(" ")[21]);
			swipe(screen, 300, 20);
			AppRunner.waitFor("newest page", 10000, () -> md(t).equals(labels.get(30)));
			// On the newest page a further swipe toward newer data gives only the toast.
			swipe(screen, 300, 20);
			assertEquals("已是最新数据！", ShadowToast.getTextOfLatestToast());
			period.performClick();
			periods.getContentView().findViewById(R.id.fourMonth).performClick();
			settle(screen);
			// Four months come out as 121 daily points.
			assertEquals("最近四个月 121", period.getText() + " " + points(chart).split(" ").length);
		}
	}

	/** Clicks a record popup's type, types the keys ('!' = the confirm key) and submits. */
	static void record(Object popup, String keyField, int type, String typed, int submit) {
		// Both popups keep their window in a field named popup; the keypad listener's field name
		// differs and is passed in.
		View view = ((PopupWindow) ReflectionHelpers.getField(popup, "popup")).getContentView();
		view.findViewById(type).performClick();
		KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.getField(popup, keyField);
		for (char c : typed.toCharArray()) {
			// Every character other than the marker is sent as its own char code, so digits and
			// the point arrive as typed.
			keys.onKey(c == '!' ? -3 : c, null);
		}
		view.findViewById(submit).performClick();
	}

	@Test
	public void job43RecordFromScreenThenResyncOnFocus() throws Exception {
		BloodGlucoseHistory glucose = open(R.id.home_btn_glucose_records);
		settle(glucose);
		glucose.findViewById(R.id.right_btn).performClick();
		// Fasting type, value 6.6 then confirm, then the keypad's submit view.
		record(glucose.recordPopup, "keyboardListener", R.id.image_before, "6.6!", R.id.content_keypad);
		// The test waits on firstLoad before reading the toast with the saved value.
		AppRunner.waitFor("glucose saved", 10000, () -> glucose.firstLoad);
		assertEquals("记录血糖成功！\n血糖值：6.6mmol/L", ShadowToast.getTextOfLatestToast());
		// Focus is handed back by hand, and that triggers the resync that lists the new record.
		glucose.onWindowFocusChanged(true); // the popup has closed
		waitRows(glucose.recordList, 1);
		assertEquals(md(now()) + " 空腹血糖 6.6", rows(glucose.recordList, ROW).get(0));

		BloodPressureHistory pressure = open(R.id.home_btn_pressure_records);
		settle(pressure);
		pressure.findViewById(R.id.right_btn).performClick();
		// Two values, each closed with the confirm key: high 135, then low 85.
		record(pressure.recordDialog, "keyListener", R.id.btn_mark_low, "135!85!", R.id.btn_check);
		AppRunner.waitFor("pressure saved", 10000, () -> pressure.loadOnFocus);
		assertEquals("记录血压成功！\n高压值： 135.0mmHg\n低压值： 85.0mmHg", ShadowToast.getTextOfLatestToast());
		pressure.onWindowFocusChanged(true);
		waitRows(pressure.listView, 1);
		assertEquals(md(now()) + " 清晨血压 135，85", rows(pressure.listView, ROW).get(0));
		// Only the one new record is stored.
		assertEquals(1, DataSupport.findAll(BloodPressure.class).size());
	}

	@Test
	public void glucoseChartUnderACommaDecimalLocale() throws Exception {
		sugar(2, "5.5", now() - 60);
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			BloodGlucoseHistory glucose = chart(R.id.home_btn_glucose_records);
			// Under German defaults the point string must still read 5.5 with a dot.
			assertEquals("5.5", points(glucose.glucoseChart).split(" ")[6]);
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void syncAnswerMissingAFieldKeepsTheStoredRecords() throws Exception {
		sugar(2, "5.5", now() - 60);
		pressure(2, 121, 80, now() - 60);
		BloodGlucoseHistory glucose = open(R.id.home_btn_glucose_records);
		waitRows(glucose.recordList, 1);
		BloodPressureHistory pressure = open(R.id.home_btn_pressure_records);
		waitRows(pressure.listView, 1);
		// A list entry with id, type and time but no value.
		String answer = "{\"list\":[{\"id\":9,\"type\":2,\"record_time\":\"" + now() + "\"}]}";
		// get() runs each save task to the end; the stored count staying at one means the
		// incomplete answer replaced nothing.
		new BloodGlucoseSaveTask(glucose).execute(answer).get();
		new SaveRecordsTask(pressure).execute(answer).get();
		assertEquals(1, DataSupport.findAll(BloodGlucose.class).size());
		assertEquals(1, DataSupport.findAll(BloodPressure.class).size());
	}
}
