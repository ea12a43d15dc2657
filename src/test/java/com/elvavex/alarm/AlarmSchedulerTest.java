/*
 * Checks how reminder alarms are chained. After a fetch at a set clock time there is a single
 * exact wakeup alarm aimed at the next reminder not yet done, and firing it starts the ring screen
 * and moves the chain on. Each test sets the time with Reminders.at, fetches, then reads the
 * pending OneShotAlarmReceiver alarm and the chain's localId.
 */
package com.elvavex.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.SystemClock;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.Reminders;
import com.elvavex.activity.SettingsActivity;
import com.elvavex.receiver.OneShotAlarmReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
	}

	@After
	public void tearDown() {
		Reminders.restore();
	}

	private static ScheduledAlarm alarm() {
		return Reminders.alarmFor(OneShotAlarmReceiver.class);
	}

	/** The pending alarm carries localId and is due at that reminder's start. */
	private static void assertAlarmAt(int localId) {
		// Compares time left rather than clock values: the reminder's start minus wall time must
		// match the trigger minus elapsed time within 5 s, because the alarm runs on the
		// elapsed-realtime clock.
		assertEquals(localId, Reminders.chainId());
		assertEquals(Reminders.rows().get(localId).getStartTime() - System.currentTimeMillis(),
				alarm().triggerAtTime - SystemClock.elapsedRealtime(), 5000);
	}

	@Test
	public void chainSetsOneExactAlarmAtNextUnfinishedReminder() throws Exception {
		Reminders.at(9, 10);
		Reminders.fetch();
		assertEquals(1, Reminders.alarms().getScheduledAlarms().size());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm().type);
		assertAlarmAt(3); // r104 at 09:30
	}

	@Test
	public void alarmRingsForEnabledTypeAndSetsNextOneDisabledTypeIsSkipped() throws Exception {
		Reminders.at(14, 0);
		Reminders.fetch();
		Reminders.alarms().fireAlarm(alarm());
		Intent ring = AppRunner.nextStarted(1000);
		assertEquals("com.elvavex.WakeLockActivity", ring.getAction());
		assertEquals(4, ring.getIntExtra("currentLocalID", -1));
		ScheduledAlarm next = alarm();
		assertAlarmAt(5); // r106 at 19:00

		SettingsActivity settings = AppRunner.start(new Intent(AppRunner.app(), SettingsActivity.class));
		// Toggling medicine reminders off makes the next alarm ring nothing. The chain then moves
		// to localId 6 on Sundays and ends with -1 on other days.
		settings.findViewById(R.id.tb_medicine_remind).performClick();
		Reminders.alarms().fireAlarm(next);
		assertNull(AppRunner.nextStarted(300));
		assertEquals(Reminders.sunday() ? 6 : -1, Reminders.chainId());
	}

	@Test
	public void chainSkipsEndedSlotsFiresAtOnceInsideASlotAndEndsAfterTheLast() throws Exception {
		Reminders.at(23, 30);
		Reminders.fetch();
		// At 23:30 every slot has ended, so no alarm is chained.
		assertEquals(-1, Reminders.chainId());
		Reminders.at(8, 5);
		Reminders.fetch();
		assertAlarmAt(1); // r101 has ended; r102 (07:30) is still in its hour: due at once
		// Due at once means the trigger time is not later than now.
		assertTrue(alarm().triggerAtTime <= SystemClock.elapsedRealtime());
	}
}
