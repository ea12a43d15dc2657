/*
 * Exercises MainActivity against StandInServer, with a user signed in before each test: the tab
 * picked by the "FragmentID" extra, tab switching, the daily alarm and once-a-day reminder fetch
 * on resume, the double-back exit, and the refresh after a profile save. The "stamp" string in the
 * "remind" preferences decides whether a fetch happens. fetchedToday writes today's stamp so most
 * tests start without a fetch, while job10 removes or back-dates it to force one. Fragments are
 * read from private fields by reflection.
 */
package com.elvavex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.bean.DailyRemind;
import com.elvavex.receiver.RepateAlarmReceiver;
import com.elvavex.util.DateUtils;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 8–12: the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		AppRunner.signIn("13900000002");
	}

	/**
	 * FragmentID 0 is expected to open the home tab and 1 the reminder tab.
	 */
	static Intent main(int tab) {
		return new Intent(AppRunner.app(), MainActivity.class).putExtra("FragmentID", tab);
	}

	/** Marks the reminders as fetched today, so opening the screen fetches none. */
	static void fetchedToday() {
		// Writes the same end-of-day timestamp that job10 expects MainActivity to store after a
		// fetch, so the screen treats today as already fetched.
		stamp(DateUtils.getDayEndTimestamp(DateUtils.currentTimestamp()));
	}

	static void stamp(String s) {
		AppRunner.app().getSharedPreferences("remind", 0).edit().putString("stamp", s).commit();
	}

	/**
	 * Reads a private fragment field of MainActivity by its name through reflection, so renaming
	 * the field breaks these tests only at run time.
	 */
	static Fragment tab(MainActivity main, String name) {
		return ReflectionHelpers.getField(main, name);
	}

	/**
	 * Icons are compared by the resource id their drawable was created from, as Robolectric's
	 * drawable shadow records it.
	 */
	static int icon(MainActivity main, int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void job8_opensOnHomeTabOrOnReminderTabWithFragmentId1() throws Exception {
		fetchedToday();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main(0)).setup();
		MainActivity main = c.get();
		assertTrue(tab(main, "homeFragment").isVisible());
		assertFalse(tab(main, "remindFragment").isAdded());
		assertEquals(R.drawable.icon0, icon(main, R.id.iv_tab_home));
		// newIntent hands tab 1 to the running activity, which checks the switch without a
		// restart.
		c.newIntent(main(1));
		AppRunner.idle();
		assertTrue(tab(main, "remindFragment").isVisible());

		MainActivity cold = AppRunner.start(main(1));
		assertTrue(tab(cold, "remindFragment").isVisible());
		assertFalse(tab(cold, "homeFragment").isAdded());
		assertEquals(R.drawable.icon1, icon(cold, R.id.iv_tab_profile));
		// The sleep gives the background answer time to arrive before idle() runs what it posted.
		Thread.sleep(1000); // the update check answers "up to date": no word of it
		AppRunner.idle();
		assertFalse(ShadowToast.showedToast("已是最新版本"));
	}

	@Test
	public void job9_tabsSwapStylesKeepFragmentsAndReloadReminders() throws Exception {
		fetchedToday();
		MainActivity main = AppRunner.start(main(0));
		View card = tab(main, "homeFragment").getView();
		main.findViewById(R.id.ll_profile).performClick();
		AppRunner.idle();
		assertEquals(R.drawable.icon0_normal, icon(main, R.id.iv_tab_home));
		assertEquals(R.drawable.icon1, icon(main, R.id.iv_tab_profile));
		assertEquals(main.getResources().getColor(R.color.title_bg_color),
				((TextView) main.findViewById(R.id.tv_tab_profile)).getCurrentTextColor());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty).getVisibility());

		main.findViewById(R.id.ll_home).performClick();
		AppRunner.idle();
		// assertSame proves that the home fragment's view survives the round trip, so tabs are
		// hidden and shown instead of being recreated.
		assertSame(card, tab(main, "homeFragment").getView());
		assertTrue(tab(main, "remindFragment").isHidden());
		// A reminder due ten minutes from now, saved locally, must make the reminder list replace
		// the empty layout when the tab is shown again.
		String soon = String.valueOf(System.currentTimeMillis() / 1000 + 600);
		new DailyRemind(0, 1, "r1", 1, 2, soon, 0, "", "测量空腹血糖", "").save();
		main.findViewById(R.id.ll_profile).performClick();
		AppRunner.idle();
		assertEquals(View.GONE, main.findViewById(R.id.layout_empty).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.lv_remind_items).getVisibility());
	}

	@Test
	public void job10_resumeSetsDailyAlarmAndFetchesNoticesOncePerDay() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main(0)).setup();
		// No stamp was written, so the resume in setup() fetches notices, and the test waits for
		// rows in the DailyRemind table.
		AppRunner.waitFor("notices", 10000, () -> DataSupport.count(DailyRemind.class) > 0);
		String today = DateUtils.getDayEndTimestamp(DateUtils.currentTimestamp());
		assertEquals(today, AppRunner.app().getSharedPreferences("remind", 0).getString("stamp", ""));
		AlarmManager am = (AlarmManager) AppRunner.app().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm daily = null;
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (RepateAlarmReceiver.class.getName().equals(
					shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				daily = a;
			}
		}
		// The daily alarm must fire at the start of tomorrow, compared in whole seconds as the
		// app's timestamps are, and must repeat every day.
		Calendar midnight = Calendar.getInstance();
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(DateUtils.getDayStartTimestamp(String.valueOf(midnight.getTimeInMillis() / 1000)),
				String.valueOf(daily.getTriggerAtMs() / 1000));
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());

		DataSupport.deleteAll(DailyRemind.class);
		// With today's stamp present, a second resume must not fetch again, so the emptied table
		// stays empty after the network has had a second.
		c.pause().resume();
		Thread.sleep(1000);
		AppRunner.idle();
		assertEquals(0, DataSupport.count(DailyRemind.class));
		// Back-dating the stamp by one day makes the next resume fetch again.
		stamp(DateUtils.getPreviousDayTimestamp(today));
		c.pause().resume();
		AppRunner.waitFor("notices again", 10000, () -> DataSupport.count(DailyRemind.class) > 0);
	}

	@Test
	public void job11_backTwiceWithinTwoSecondsQuits() throws Exception {
		fetchedToday();
		MainActivity main = AppRunner.start(main(0));
		main.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// Idling past two seconds lets the first press expire. The second press therefore only
		// prompts again, and the third, inside the new window, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void job12_savedProfileResult101RefreshesTheCard() throws Exception {
		fetchedToday();
		MainActivity main = AppRunner.start(main(0));
		main.findViewById(R.id.home_iv_profile).performClick();
		Intent toEdit = AppRunner.nextStarted(1000);
		EditActivity edit = AppRunner.start(toEdit);
		((TextView) edit.findViewById(R.id.name_edittext)).setText("王芳");
		edit.findViewById(R.id.complete).performClick();
		AppRunner.waitFor("saved", 10000, edit::isFinishing);
		// The edit screen's result code is delivered to main by hand along with the request
		// intent; code 101 is expected to toast and refresh the card with the saved name.
		shadowOf(main).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		assertEquals("成功修改信息", ShadowToast.getTextOfLatestToast());
		assertEquals("王芳", ((TextView) main.findViewById(R.id.profile_tv_name)).getText().toString());
	}
}
