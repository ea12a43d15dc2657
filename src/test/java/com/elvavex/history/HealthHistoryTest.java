/*
 * Robolectric tests for the diary history screen. Diary entries are made through the server's
 * create call, the screen is opened from its home button, and list rows are read back as joined
 * texts. The first test checks that rows run newest first and carry day labels. It then writes a
 * new entry through HealthRecord, hands that screen's result back, and expects a fourth row and
 * four stored HealthData rows. The second test checks that regaining focus with no new entry
 * leaves the loading popup closed.
 */
package com.elvavex.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.bean.HealthData;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.record.HealthRecord;
import com.elvavex.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HealthHistoryTest extends HistoryScreenTest {
	/**
	 * The three row views whose texts rows() joins with spaces, in this order.
	 */
	static final int[] ROW = { R.id.item_list_history_value, R.id.item_list_history_time, R.id.item_list_history_status };

	/** A diary entry made as HealthRecord makes one. */
	void diary(String text, long time) throws Exception {
		// The text is URL-encoded as UTF-8 so non-ASCII entries survive the query string;
		// record_time is in epoch seconds, as now() returns.
		create("www.healthrecord.example", "healthRecord",
				"&type=1&value=" + URLEncoder.encode(text, "UTF-8") + "&record_time=" + time);
	}

	static void click(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The first view found is clicked, so this throws IndexOutOfBoundsException when no view
		// shows the text.
		found.get(0).performClick();
	}

	static String when(String label, long t) {
		// The label is followed by the time part DateUtils gives for the epoch seconds t, matching
		// how a row shows it.
		return label + " " + DateUtils.getDateTimeInfo(String.valueOf(t)).getTime();
	}

	@Test
	public void job44DiaryListSyncsIncrementallyAndReloadsAfterNewEntry() throws Exception {
		long t = now();
		// Entries 3 days, 1 day and 60 seconds old give one row each for today, yesterday and an
		// older day; the older day is labelled by md(), the month-day form.
		diary("头痛", t - 3 * DAY);
		diary("早餐喝粥", t - DAY);
		diary("散步半小时", t - 60);
		HealthHistory diaries = open(R.id.home_btn_health_records);
		ListView list = diaries.findViewById(R.id.myListView);
		waitRows(list, 3);
		assertEquals(Arrays.asList(when("今天", t - 60) + " 散步半小时", when("昨天", t - DAY) + " 早餐喝粥",
				when(md(t - 3 * DAY), t - 3 * DAY) + " 头痛"), rows(list, ROW));
		// The empty view is hidden once rows exist.
		assertEquals(View.GONE, diaries.findViewById(R.id.emptyView).getVisibility());

		Thread.sleep(1000); // a new entry made within the second of the last sync is not fetched again
		click(diaries, "记录");
		// Waits up to 5 s for the intent the 记录 click started, then starts it by hand so the
		// record screen actually runs.
		Intent write = AppRunner.nextStarted(5000);
		HealthRecord record = AppRunner.start(write);
		((EditText) record.findViewById(R.id.content_input)).setText("睡得很好");
		click(record, "提交");
		AppRunner.waitFor("diary saved", 10000, record::isFinishing);
		assertEquals(100, shadowOf(record).getResultCode());
		shadowOf(diaries).receiveResult(write, 100, null);
		// The test relies on regaining focus after that result to trigger the reload that adds the
		// fourth row.
		diaries.onWindowFocusChanged(true);
		waitRows(list, 4);
		assertEquals("今天 睡得很好", rows(list, R.id.item_list_history_value, R.id.item_list_history_status).get(0));
		// Three synced entries plus the new one; a second fetch of the old three would raise this
		// count.
		assertEquals(4, DataSupport.findAll(HealthData.class).size());
	}

	@Test
	public void diaryListSyncsOnlyOnceUntilANewEntry() throws Exception {
		diary("头痛", now() - 60);
		HealthHistory diaries = open(R.id.home_btn_health_records);
		waitRows(diaries.findViewById(R.id.myListView), 1);
		diaries.onWindowFocusChanged(true); // e.g. after a dialog has closed
		// loadingDialog is private and is read by reflection; it stays closed because no second
		// sync was started.
		assertEquals(false, ((LoadingPopup) ReflectionHelpers.getField(diaries, "loadingDialog")).isShowing());
	}
}
