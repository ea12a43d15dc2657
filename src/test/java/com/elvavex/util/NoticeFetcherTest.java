/*
 * Covers how the main screen fetches the day's reminders from the local server and stores them,
 * and how DateUtils.getTimeSlot turns a reminder stamp into a one-hour slot. Reminders adjusts the
 * clock or zone for a test, and restore() runs after each test. The first test signs in, starts
 * MainActivity and waits for the next-notice entry. It then checks the stored rows, the day-end
 * stamp, the next notice and the one-shot alarm for the first reminder still ahead.
 */
package com.elvavex.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.Reminders;
import com.elvavex.activity.MainActivity;
import com.elvavex.bean.DailyRemind;
import com.elvavex.receiver.OneShotAlarmReceiver;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeFetcherTest {
	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
	}

	@After
	public void tearDown() {
		Reminders.restore();
	}

	@Test
	public void mainScreenFetchStoresDayInTimeOrderStampNextAndStartsChain() throws Exception {
		// At 14:00 the reminders up to 09:30 are already past, so the chain should start at r105
		// (15:00), one hour ahead.
		Reminders.at(14, 0);
		AppRunner.signIn("13900000007");
		AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
		// Waits up to 10 s, until the fetch has stored a non-empty next-notice entry.
		AppRunner.waitFor("fetch", 10000, () -> !SessionPrefs.getNext(AppRunner.app()).isEmpty());

		// On Sundays the day holds a seventh reminder, r107 at 20:00.
		String day = Reminders.sunday() ? "r101 07:00,r102 07:30,r103 08:00,r104 09:30,r105 15:00,r106 19:00,r107 20:00"
				: "r101 07:00,r102 07:30,r103 08:00,r104 09:30,r105 15:00,r106 19:00";
		StringBuilder got = new StringBuilder();
		List<DailyRemind> rows = Reminders.rows();
		for (int i = 0; i < rows.size(); i++) {
			// Local ids must run 0, 1, 2… in stored order, and the rows must come back sorted by
			// time.
			assertEquals(i, rows.get(i).getLocalId());
			got.append(i == 0 ? "" : ",").append(rows.get(i).getRuleId()).append(' ').append(rows.get(i).getDisplayTime());
		}
		assertEquals(day, got.toString());
		String now = DateUtils.currentTimestamp();
		assertEquals(DateUtils.getDayEndTimestamp(now),
				AppRunner.app().getSharedPreferences("remind", 0).getString("stamp", ""));
		JSONObject next = new JSONObject(SessionPrefs.getNext(AppRunner.app()));
		assertEquals(1, next.getInt("type"));
		// The next notice falls at 07:00 tomorrow: the day end plus 1 s is midnight, and 7×3600 s
		// more gives 07:00.
		assertEquals(Long.parseLong(DateUtils.getDayEndTimestamp(now)) + 1 + 7 * 3600, next.getLong("notice_true_time"));

		assertEquals(4, Reminders.chainId()); // r105 at 15:00, the first not yet ended
		// The alarm must fire one hour ahead in elapsed-realtime ms (15:00 − 14:00), with 120000
		// ms of slack for the time the fetch takes.
		assertEquals(SystemClock.elapsedRealtime() + 3600000,
				Reminders.alarmFor(OneShotAlarmReceiver.class).triggerAtTime, 120000);
	}

	@Test
	public void timeSlotIsTheReminderHourShownInLocalTimeAndStampIsDayEnd() {
		// A fixed +08:00 zone makes the shown hours and the day boundaries predictable.
		Reminders.zone(java.util.TimeZone.getTimeZone("GMT+08:00"));
		com.elvavex.model.RemindTime slot = DateUtils.getTimeSlot("1700000000"); // 2023-11-15 06:13:20 +08
		assertEquals(1700000000000L, slot.getStartTime());
		// The slot ends 3600000 ms after the stamp; slot times are in milliseconds while stamps
		// are in seconds.
		assertEquals(1700003600000L, slot.getEndTime());
		assertEquals("06:13", slot.getDisplayTime());
		assertEquals("23:59", DateUtils.getTimeSlot("1700063940").getDisplayTime());
		// The slot for 23:59 still spans a full hour past midnight: 1700064000 s local midnight
		// plus 59 minutes, expressed in ms.
		assertEquals(1700064000000L + 3540000, DateUtils.getTimeSlot("1700063940").getEndTime());
		// Day end is the last second before local midnight, 1700064000 − 1.
		assertEquals("1700063999", DateUtils.getDayEndTimestamp("1700000000"));
		assertEquals("2023-11-15", DateUtils.timestampToDate("1700063999"));
		assertEquals("2023-11-16", DateUtils.timestampToDate("1700064000"));
		// A row saved with the same stamp must read back with the slot's end time and shown time.
		DailyRemind stored = new DailyRemind(0, 1, "r1", 1, 2, "1700000000", 0, "", "", "");
		stored.save();
		DailyRemind read = Reminders.rows().get(0);
		assertEquals(slot.getEndTime() + " 06:13", read.getEndTime() + " " + read.getDisplayTime());
	}
}
