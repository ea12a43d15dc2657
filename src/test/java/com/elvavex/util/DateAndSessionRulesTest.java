/*
 * Checks DateUtils and SessionPrefs under Robolectric. Month-start timestamps must turn back into
 * a year-month label, and ages must count only completed years. Day-boundary stamps must stay on
 * today's date. Each session field must read as empty until it is saved, and again after clear.
 */
package com.elvavex.util;

import static org.junit.Assert.*;

import android.content.Context;

import com.elvavex.AppRunner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules under the profile, the main screen's daily fetch and the launch: dates and the session. */
@RunWith(RobolectricTestRunner.class)
public class DateAndSessionRulesTest {
	static String secs(Calendar c) {
		// Whole epoch seconds as a string, which is the form the DateUtils calls here take.
		return String.valueOf(c.getTimeInMillis() / 1000);
	}

	@Test
	public void birthdayMonthRoundTripsAndAgeCountsWholeYears() {
		// Months are 0-based for getMonthStartTimestamp but shown 1-based, so m=0 must give
		// 1960年1月.
		for (int m = 0; m < 12; m++) {
			assertEquals("1960年" + (m + 1) + "月", DateUtils.timestampToYearMonth(DateUtils.getMonthStartTimestamp(1960, m)));
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		assertEquals("30", DateUtils.yearsSince(secs(c)));
		// One day short of the 30th anniversary counts as 29; adding 40 more years puts the date
		// in the future, which must give 0.
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("29", DateUtils.yearsSince(secs(c)));
		c.add(Calendar.YEAR, 40);
		assertEquals("0", DateUtils.yearsSince(secs(c)));
	}

	@Test
	public void dayStampFallsOnTodayAndTheDayBeforeDoesNot() {
		String now = DateUtils.currentTimestamp();
		String end = DateUtils.getDayEndTimestamp(now);
		assertEquals(DateUtils.getToday(), DateUtils.timestampToDate(end));
		assertEquals(DateUtils.getToday(), DateUtils.timestampToDate(DateUtils.getDayStartTimestamp(now)));
		assertTrue(Long.parseLong(end) >= Long.parseLong(now));
		// Stepping back one day from today's last second must land on a different date.
		assertNotEquals(DateUtils.getToday(), DateUtils.timestampToDate(DateUtils.getPreviousDayTimestamp(end)));
	}

	@Test
	public void sessionReadsEmptyUntilSavedAndAfterClear() {
		Context c = AppRunner.app();
		// The concatenation equals "" only if all four getters return empty strings; a null would
		// add the text "null".
		assertEquals("", SessionPrefs.getToken(c) + SessionPrefs.getInfo(c) + SessionPrefs.getUserId(c) + SessionPrefs.getNext(c));
		SessionPrefs.saveToken(c, "t");
		SessionPrefs.saveInfo(c, "{}");
		SessionPrefs.saveUserId(c, "7");
		SessionPrefs.saveNext(c, "false");
		assertEquals("t{}7false", SessionPrefs.getToken(c) + SessionPrefs.getInfo(c) + SessionPrefs.getUserId(c) + SessionPrefs.getNext(c));
		SessionPrefs.clear(c);
		assertEquals("", SessionPrefs.getToken(c) + SessionPrefs.getInfo(c) + SessionPrefs.getUserId(c) + SessionPrefs.getNext(c));
	}
}
