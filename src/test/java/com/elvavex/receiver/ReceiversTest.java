/*
 * Checks that the boot broadcast, the connectivity broadcast and the daily repeating alarm each
 * lead to a reminder fetch under Robolectric. Setup starts and clears StandInServer and sets
 * reminders to 14:00 through Reminders.at, and tearDown undoes this with Reminders.restore. A
 * fetch counts as done once the stored stamp equals today's day-end timestamp. Tests that need a
 * second fetch therefore first push the stamp back one day, so the fetch becomes visible again.
 */
package com.elvavex.receiver;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.Reminders;
import com.elvavex.activity.MainActivity;
import com.elvavex.alarm.AlarmScheduler;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		Reminders.at(14, 0);
	}

	@After
	public void tearDown() {
		Reminders.restore();
	}

	/**
	 * Day-end timestamp of the current moment, as a string of epoch seconds; this is the stamp a
	 * completed fetch leaves behind.
	 */
	private static String todayEnd() {
		return DateUtils.getDayEndTimestamp(DateUtils.currentTimestamp());
	}

	private static void awaitFetch() throws InterruptedException {
		// Polls through AppRunner.waitFor, with a limit of 10000, until the stored stamp reaches
		// today's end.
		AppRunner.waitFor("fetch", 10000, () -> Reminders.stamp().equals(todayEnd()));
	}

	@Test
	public void bootFetchesWithoutStampAndRestartsChainBeforeIt() throws Exception {
		Reminders.token();
		AppRunner.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		awaitFetch();
		// Sundays are expected to have one more reminder row than other days: 7 against 6.
		assertEquals(Reminders.sunday() ? 7 : 6, Reminders.rows().size());
		assertEquals(4, Reminders.chainId());

		AlarmScheduler.getInstance().cancelAlarm(AppRunner.app());
		// With the chain reset to -1, the 4 asserted after the second boot can only come from that
		// boot, not from the first one.
		assertEquals(-1, Reminders.chainId());
		SessionPrefs.saveToken(AppRunner.app(), ""); // a fetch now would change nothing
		AppRunner.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling is enough here, and awaitFetch is not used, because the stamp is already today's;
		// the check is only that the chain restarts.
		AppRunner.idle();
		assertEquals(4, Reminders.chainId());
	}

	@Test
	public void networkBackAfterStampAndDailyAlarmFetch() throws Exception {
		Reminders.fetch();
		AppRunner.start(new Intent(AppRunner.app(), MainActivity.class)); // sets the daily alarm
		ScheduledAlarm daily = Reminders.alarmFor(RepateAlarmReceiver.class);
		Calendar midnight = Calendar.getInstance();
		// Expected trigger is one second after today's end: seconds times 1000 plus 1000 ms, so an
		// end of 86399 gives 86400000.
		midnight.setTimeInMillis(Long.parseLong(todayEnd()) * 1000 + 1000);
		assertEquals(AlarmManager.RTC_WAKEUP, daily.type);
		assertEquals(midnight.getTimeInMillis(), daily.triggerAtTime);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);

		// One day back, 86400 seconds, so the stamp is stale and the connectivity broadcast has a
		// reason to fetch.
		String yesterday = String.valueOf(Long.parseLong(todayEnd()) - 86400);
		AppRunner.app().getSharedPreferences("remind", 0).edit().putString("stamp", yesterday).commit();
		NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		AppRunner.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", up));
		awaitFetch();

		// The stamp is made stale again, so the alarm's fetch shows up as the stamp returning to
		// today.
		AppRunner.app().getSharedPreferences("remind", 0).edit().putString("stamp", yesterday).commit();
		Reminders.alarms().fireAlarm(daily);
		awaitFetch();
	}
}
