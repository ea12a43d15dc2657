/*
 * Tests the ring screen that a reminder alarm opens: how it wakes the device, shows the due
 * reminder, plays and stops the bell, vibrates and animates MainActivity's reminder tab icon, and
 * what its buttons and its timeout lead to. setUp binds the sound service, registers the bell
 * resource with the media shadow and records every MediaPlayer created, so a test can inspect the
 * latest one. It then sets the clock to 15:30 and fetches reminders. ring() fires the pending
 * one-shot alarm and builds the activity from the intent that alarm started. It keeps the
 * controller in the ring field, which tearDown uses to cancel the close timer.
 */
package com.elvavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.Reminders;
import com.elvavex.receiver.OneShotAlarmReceiver;
import com.elvavex.utils.RemindSoundService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WakeLockActivityTest {
	/**
	 * Shadows of every MediaPlayer created during the test, in creation order; the last entry is
	 * the player ringing now.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * Set by ring(); tearDown reads it, so each test must have called ring() before it ends.
	 */
	private ActivityController<WakeLockActivity> ring;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		// What the system does for the ring screen: it creates the sound service and binds it.
		shadowOf(AppRunner.app()).setComponentNameAndServiceForBindService(
				new ComponentName(AppRunner.app(), RemindSoundService.class),
				Robolectric.setupService(RemindSoundService.class).onBind(null));
		// The media shadow needs a duration for a data source before a player can prepare it; the
		// bell gets 2000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.elvavex/" + R.raw.door_bell),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Records each new player's shadow so the one the ring screen creates can be inspected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// 15:30 is still within the hour of the 15:00 reminder, so after the fetch the alarm chain
		// points at localId 4.
		Reminders.at(15, 30);
		Reminders.fetch();
	}

	/** The ring screen as the alarm of localId 4 (r105, blood pressure at 15:00) starts it. */
	private WakeLockActivity ring() throws Exception {
		// Firing the scheduled one-shot alarm makes the receiver start the ring screen; that
		// started intent is then used to build the real activity.
		Reminders.alarms().fireAlarm(Reminders.alarmFor(OneShotAlarmReceiver.class));
		ring = Robolectric.buildActivity(WakeLockActivity.class, AppRunner.nextStarted(1000)).setup();
		// Idling lets the service binding and the start of the bell run before any check.
		AppRunner.idle();
		return ring.get();
	}

	@After
	public void tearDown() {
		// Cancels the close timer so its pending task cannot run after the test; the timeout test
		// runs that task itself.
		ring.get().closeTimer.cancel();
		Reminders.restore();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The reminder tab counts as shown when its list is visible and the tab label has the title
	 * colour used for the selected tab.
	 */
	private static boolean reminderTabShown(MainActivity main) {
		View list = main.findViewById(R.id.lv_remind_items);
		return list != null && list.isShown()
				&& ((TextView) main.findViewById(R.id.tv_tab_profile)).getCurrentTextColor()
						== main.getResources().getColor(R.color.title_bg_color);
	}

	@Test
	public void ringScreenWakesShowsReminderRingsVibratesAndAnimatesReminderTab() throws Exception {
		MainActivity main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
		WakeLockActivity a = ring();
		// Masking with the three flags checks that each is set, whatever other flags the window
		// carries.
		int wake = LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_TURN_SCREEN_ON;
		assertEquals(wake, a.getWindow().getAttributes().flags & wake);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("测量血压 15:00", text(a, R.id.tv_remindtype) + " " + text(a, R.id.tv_remindtime));
		assertTrue(((AnimationDrawable) ((ImageView) a.findViewById(R.id.iv_remindanim)).getDrawable()).isRunning());
		ShadowMediaPlayer sound = players.get(players.size() - 1);
		assertEquals(R.raw.door_bell, sound.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
		assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// The tab icon in the MainActivity started earlier must be animating while the ring screen
		// is up.
		ImageView tab = main.findViewById(R.id.iv_tab_profile);
		assertTrue(((AnimationDrawable) tab.getDrawable()).isRunning()); // BELLMOVE

		// Pausing must undo everything: the tab icon back to its still drawable, the player
		// stopped and the wake lock released.
		ring.pause();
		AppRunner.idle();
		assertEquals(R.drawable.icon1_normal, shadowOf(tab.getDrawable()).getCreatedFromResId()); // BELLSTOP
		assertEquals(ShadowMediaPlayer.State.STOPPED, sound.getState());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		ring.resume(); // rings again with a fresh player; the stopped one is released
		AppRunner.idle();
		// END is the shadow's state after release, so the old player has been released while the
		// newest one is playing.
		assertEquals(ShadowMediaPlayer.State.END, sound.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
	}

	@Test
	public void goMainOpensReminderTabAndCancelCloses() throws Exception {
		// Going to main must finish the ring screen and start MainActivity on the reminder tab.
		ring().findViewById(R.id.btn_gomain).performClick();
		assertTrue(ring.get().isFinishing());
		MainActivity main = AppRunner.start(AppRunner.nextStarted(1000));
		assertTrue(reminderTabShown(main));

		// A second ring screen built from the same intent tests the cancel button on its own: it
		// finishes and starts nothing.
		ActivityController<WakeLockActivity> second = Robolectric
				.buildActivity(WakeLockActivity.class, ring.getIntent()).setup();
		second.get().findViewById(R.id.btn_cancelremind).performClick();
		assertTrue(second.get().isFinishing());
		assertFalse(shadowOf(second.get()).getNextStartedActivity() != null);
	}

	@Test
	public void unansweredRingLeavesMissedReminderNotificationThatOpensReminderTab() throws Exception {
		WakeLockActivity a = ring();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification exists while the screen is still ringing.
		assertEquals(0, shadowOf(nm).size());
		a.closeTimer.cancel(); // its 30 s task runs now instead
		// Running the timeout task at once closes the screen and posts the missed-reminder
		// notification under id 4, the localId of the ring.
		new TimeoutTimerTask(a).run();
		AppRunner.idle();
		assertTrue(a.isFinishing());
		Notification n = shadowOf(nm).getNotification(4);
		assertEquals("您在15:00有提醒！ 请测量血压！", shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
		// Sending the notification's content intent must open MainActivity on the reminder tab.
		n.contentIntent.send();
		MainActivity main = AppRunner.start(AppRunner.nextStarted(1000));
		assertTrue(reminderTabShown(main));
	}
}
