/*
 * Rules shared by the glucose, pressure, diary and medicine-count history screens. The tests cover
 * what the screens show when syncing fails (offline, rejected token, no active network), how the
 * week chart pages back from today, and where DateUtils puts the week, month and year starts.
 * openAll starts each screen directly, gives it focus, waits for that screen's expected toast if
 * one is given, and then waits for the row count. list() maps each screen type to its own list id.
 */
package com.elvavex.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryRulesTest extends HistoryScreenTest {
	static ListView list(Activity screen) {
		// HealthHistory and MedicineHistory use their own list ids; the glucose and pressure
		// screens use listView.
		return screen.findViewById(screen instanceof HealthHistory ? R.id.myListView
				: screen instanceof MedicineHistory ? R.id.pull_refresh_list : R.id.listView);
	}

	/** Opens glucose, pressure, diary and medicine-count history straight away: toasts and rows shown. */
	static Activity[] openAll(int rows, String... toasts) throws Exception {
		Class<?>[] types = { BloodGlucoseHistory.class, BloodPressureHistory.class, HealthHistory.class,
				MedicineHistory.class };
		Activity[] screens = new Activity[4];
		for (int i = 0; i < 4; i++) {
			// Cleared for each screen so the latest toast can only come from that screen.
			ShadowToast.reset();
			Activity screen = screens[i] = AppRunner.start(new Intent(AppRunner.app(), types[i]));
			screen.onWindowFocusChanged(true);
			// Toasts are matched by position, so with three toasts given, the fourth screen is not
			// waited on for any toast, only for its rows.
			String toast = i < toasts.length ? toasts[i] : null;
			if (toast != null) {
				AppRunner.waitFor(toast, 10000, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
			}
			waitRows(list(screen), rows);
		}
		return screens;
	}

	@Test
	public void failedSyncsShowTheLocalRecords() throws Exception {
		AppRunner.offline();
		// With no network nothing is fetched, so every list has 0 rows. The medicine screen gets
		// no toast; its empty view is checked next, with a wait because it only appears once
		// loading ends.
		Activity[] screens = openAll(0, "更新数据失败...", "更新数据失败...", "出现异常");
		assertEquals(View.VISIBLE, screens[2].findViewById(R.id.emptyView).getVisibility());
		View empty = screens[3].findViewById(R.id.empty);
		AppRunner.waitFor("no medicine counts", 10000, () -> empty.getVisibility() == View.VISIBLE);
		StandInServer.start();

		long t = now();
		// One record of each kind, a minute old, so every list shows exactly one row once synced.
		sugar(2, "5.5", t - 60);
		pressure(1, 130, 85, t - 60);
		create("www.healthrecord.example", "healthRecord", "&type=1&value=ok&record_time=" + (t - 60));
		AppRunner.post("https://cd.test.medicine-api.example/api/record/create/medicine?&token=" + token
				+ "&value=1&record_time=" + (t - 60));
		openAll(1);
		SessionPrefs.saveToken(AppRunner.app(), "expired");
		// A rejected token gives return-code toasts on the glucose and pressure screens, and the
		// rows already stored still show.
		openAll(1, "返回码错误...", "返回码错误...");
		AppRunner.offline();
		// Offline again: the single stored row remains on each screen.
		openAll(1, "更新数据失败...", "更新数据失败...", "出现异常");
		StandInServer.start();
		// With no active network info, each screen still ends with its one stored row and no toast
		// is expected.
		shadowOf((ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openAll(1);
	}

	static long dayStart(long daysAgo) {
		// Epoch seconds of local midnight daysAgo days back; dayStart(0) is the start of today.
		return LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	@Test
	public void weekPagesCoverWholeDaysBackFromToday() throws Exception {
		// Day 6 back at midnight is the first day of the current seven-day page. One second before
		// it falls on day 7 back, the last day of the older page, and day 13 back is that page's
		// first day.
		sugar(2, "4.0", dayStart(6));
		sugar(2, "5.0", dayStart(6) - 1);
		sugar(2, "6.0", dayStart(13));
		pressure(2, 120, 80, dayStart(6));
		pressure(2, 130, 85, dayStart(6) - 1);
		pressure(2, 140, 90, dayStart(13));
		for (int button : new int[] { R.id.home_btn_glucose_records, R.id.home_btn_pressure_records }) {
			Activity screen = chart(button);
			View chart = screen.findViewById(R.id.lineChart);
			String[] v = screen instanceof BloodGlucoseHistory ? new String[] { "4.0", "5.0", "6.0", "0.0" }
					: new String[] { "120/80", "130/85", "140/90", "0/0" };
			String none = " " + v[3] + " " + v[3] + " " + v[3] + " " + v[3] + " " + v[3] + " ";
			// The current page has 4.0 first, then five empty days and an empty today (0.0 or
			// 0/0), giving seven points.
			assertEquals(v[0] + none + v[3], points(chart));
			swipe(screen, 100, 600);
			// Swiping rightward along the label band loads the older page: 6.0 on day 13 back,
			// empty days, and 5.0 on day 7 back as its last point.
			AppRunner.waitFor("older week", 10000, () -> points(chart).equals(v[2] + none + v[1]));
		}
	}

	@Test
	public void recentTimestampsStartAWeekAMonthAndAYearBackAtMidnight() {
		List<?> stamps = DateUtils.getRecentTimestamps(true);
		// Index 0 is now, allowed to differ by 2 seconds; indexes 1, 2 and 4 hold the midnight a
		// week, a month and a year back, and index 3 is not checked here.
		assertEquals(now(), Long.parseLong((String) stamps.get(0)), 2);
		ZonedDateTime today = LocalDate.now().atStartOfDay(ZoneId.systemDefault());
		assertEquals(today.minusDays(7).toEpochSecond() + " " + today.minusMonths(1).toEpochSecond() + " "
				+ today.minusYears(1).toEpochSecond(), stamps.get(1) + " " + stamps.get(2) + " " + stamps.get(4));
	}
}
