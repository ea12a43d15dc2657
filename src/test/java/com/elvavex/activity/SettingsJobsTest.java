/*
 * Tests SettingsActivity and FeedbackActivity with a signed-in user whose reminders count as
 * fetched today, so no screen fetches them. It covers the version label and update check, and the
 * four reminder toggles saved in the "settings" preferences and honoured by OneShotAlarmReceiver.
 * It also covers the reset, which clears the session, the alarms and the open screens, plus the
 * hotline dialer and feedback. The reset test also checks, through the two history screens in
 * HistoryScreenTest, that a second account sees only its own records.
 */
package com.elvavex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.alarm.AlarmScheduler;
import com.elvavex.bean.DailyRemind;
import com.elvavex.history.HistoryScreenTest;
import com.elvavex.receiver.OneShotAlarmReceiver;
import com.elvavex.util.SessionPrefs;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** Jobs 21–26: settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		AppRunner.signIn("13900000005");
		MainScreenJobsTest.fetchedToday();
	}

	static SettingsActivity settings() throws Exception {
		return AppRunner.start(new Intent(AppRunner.app(), SettingsActivity.class));
	}

	/**
	 * A timestamp in seconds the given number of minutes from now; a negative count gives a time
	 * in the past.
	 */
	static String soon(int minutes) {
		return String.valueOf(System.currentTimeMillis() / 1000 + minutes * 60);
	}

	@Test
	public void job21_reminderTabLinkOpensSettingsWithVersion() throws Exception {
		MainActivity main = AppRunner.start(MainScreenJobsTest.main(1));
		main.findViewById(R.id.rl_action_settings).performClick();
		SettingsActivity s = AppRunner.start(AppRunner.nextStarted(1000));
		assertEquals("当前版本:1.0", ((TextView) s.findViewById(R.id.tv_now_version_code)).getText().toString());
	}

	@Test
	public void job22_togglesAreSavedAndSilenceThatReminderType() throws Exception {
		SettingsActivity s = settings();
		int[] ids = { R.id.tb_glucose_remind, R.id.tb_pressure_remind, R.id.tb_medicine_remind, R.id.tb_other_remind };
		// Every toggle starts checked, and all but the pressure toggle are clicked off.
		for (int id : ids) {
			assertTrue(((ToggleButton) s.findViewById(id)).isChecked());
			if (id != R.id.tb_pressure_remind) {
				s.findViewById(id).performClick();
			}
		}
		SharedPreferences p = AppRunner.app().getSharedPreferences("settings", 0);
		// Each default is the opposite of the expected value, so a missing key fails the
		// assertion.
		assertEquals("false true false false", p.getBoolean("glucose_remind", true) + " "
				+ p.getBoolean("pressure_remind", false) + " " + p.getBoolean("medicine_remind", true) + " "
				+ p.getBoolean("other_remind", true));
		// A fresh settings screen must read the saved value back.
		assertFalse(((ToggleButton) settings().findViewById(R.id.tb_other_remind)).isChecked());

		// Both reminders were due a minute ago. The receiver is called with the id extras of the
		// two saved rows: the glucose reminder, silenced above, must start nothing, while the
		// pressure reminder, left on, must start the WakeLockActivity action.
		new DailyRemind(0, 1, "r1", 1, 2, soon(-1), 0, "", "测量空腹血糖", "").save();
		new DailyRemind(1, 2, "r2", 2, 2, soon(-1), 0, "", "测量清晨血压", "").save();
		new OneShotAlarmReceiver().onReceive(AppRunner.app(), new Intent().putExtra("id", 0));
		assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
		new OneShotAlarmReceiver().onReceive(AppRunner.app(), new Intent().putExtra("id", 1));
		assertEquals("com.elvavex.WakeLockActivity", shadowOf(AppRunner.app()).getNextStartedActivity().getAction());
	}

	@Test
	public void job23_versionRowSaysLatestOrOffersUpdate() throws Exception {
		SettingsActivity s = settings();
		s.findViewById(R.id.ll_setting_version).performClick();
		// The first check must toast that the app is current. After setLatestVersion(2, ...), the
		// same click must open an update dialog whose message is the given notes.
		AppRunner.waitFor("latest", 10000, () -> ShadowToast.showedToast("已是最新版本"));
		StandInServer.setLatestVersion(2, "新增提醒设置");
		s.findViewById(R.id.ll_setting_version).performClick();
		AppRunner.waitFor("dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("软件版本更新 新增提醒设置", shadowOf(d).getTitle() + " " + shadowOf(d).getMessage());
	}

	/**
	 * Counts the scheduled alarms whose PendingIntent targets OneShotAlarmReceiver, which are the
	 * reminder alarms.
	 */
	static int reminderAlarms() {
		int n = 0;
		AlarmManager am = (AlarmManager) AppRunner.app().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			n += OneShotAlarmReceiver.class.getName().equals(
					shadowOf(a.operation).getSavedIntent().getComponent().getClassName()) ? 1 : 0;
		}
		return n;
	}

	/** A glucose reading and a diary entry of the signed-in user, made at the stand-in days ago. */
	static void records(String sugar, String diary, int days) throws Exception {
		// record_time is moved back by whole days of 86400 seconds, and the session token goes
		// with each request, so both records belong to the current user.
		String at = "&record_time=" + (System.currentTimeMillis() / 1000 - days * 86400) + "&token="
				+ SessionPrefs.getToken(AppRunner.app());
		AppRunner.get("https://www.record-api.example/api/record/create/bloodSugar?&type=2&value=" + sugar + at);
		// The diary text is URL-encoded as UTF-8 because it is not ASCII.
		AppRunner.get("https://www.healthrecord.example/api/record/create/healthRecord?&type=1&value="
				+ URLEncoder.encode(diary, "UTF-8") + at);
	}

	/** The glucose values and the diary texts that the two history screens list once synced. */
	static String histories(int rows) throws Exception {
		// Each list goes to HistoryScreenTest.waitRows with the expected row count before its rows
		// are read.
		ListView glucose = HistoryScreenTest.open(R.id.home_btn_glucose_records).findViewById(R.id.listView);
		HistoryScreenTest.waitRows(glucose, rows);
		ListView diary = HistoryScreenTest.open(R.id.home_btn_health_records).findViewById(R.id.myListView);
		HistoryScreenTest.waitRows(diary, rows);
		return HistoryScreenTest.rows(glucose, R.id.recordValue) + " " + HistoryScreenTest.rows(diary, R.id.item_list_history_status);
	}

	@Test
	public void job24_resetClearsSessionCancelsAlarmClosesScreensAndShowsLogin() throws Exception {
		records("5.5", "头痛", 3);
		assertEquals("[5.5] [头痛]", histories(1));
		MainActivity main = AppRunner.start(MainScreenJobsTest.main(0));
		new DailyRemind(0, 1, "r1", 1, 2, soon(30), 0, "", "测量空腹血糖", "").save();
		// One reminder due in thirty minutes gives AlarmScheduler an alarm to set, so the reset
		// has one to cancel.
		AlarmScheduler.getInstance().scheduleAlarm(AppRunner.app(), 0);
		assertEquals(1, reminderAlarms());
		SettingsActivity s = settings();
		// Clearing the queue of started activities means JobHelp.next() below sees only what the
		// reset starts.
		shadowOf(AppRunner.app()).clearNextStartedActivities();
		s.findViewById(R.id.ll_setting_reset).performClick();
		// Joining the three session values checks that all of them are empty at once.
		assertEquals("", SessionPrefs.getToken(s) + SessionPrefs.getInfo(s) + SessionPrefs.getUserId(s));
		assertFalse(s.getSharedPreferences("remind", 0).contains("stamp"));
		assertEquals(0, reminderAlarms());
		assertTrue(main.isFinishing() && s.isFinishing());
		assertEquals(LoginActivity.class.getName(), JobHelp.next());

		AppRunner.signIn("13900000006"); // the next account's older records are fetched, the last one's are gone
		records("6.1", "散步", 2);
		assertEquals("[6.1] [散步]", histories(1));
	}

	@Test
	public void job25_hotlineOpensDialerWithTheNumber() throws Exception {
		SettingsActivity s = settings();
		s.findViewById(R.id.ll_setting_phone).performClick();
		Intent dial = AppRunner.nextStarted(1000);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number comes from the phone_number string resource, so the test follows whatever the
		// resources hold.
		assertEquals("tel:" + s.getString(R.string.phone_number), dial.getData().toString());
	}

	@Test
	public void job26_feedbackNeedsTextThenIsSentAndCloses() throws Exception {
		settings().findViewById(R.id.ll_setting_feedback).performClick();
		FeedbackActivity f = AppRunner.start(AppRunner.nextStarted(1000));
		// An empty submission must only toast the prompt.
		f.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请输入您遇到的问题或宝贵的建议", ShadowToast.getTextOfLatestToast());
		f.feedbackInput.setText("提醒声音太小");
		f.findViewById(R.id.feedback_submit).performClick();
		AppRunner.idle();
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(f.isFinishing());
		// The sent text is read back from the feedback library's default conversation, as its
		// first sent reply.
		assertEquals("提醒声音太小", new FeedbackAgent(f).getDefaultConversation().getSentReplies().get(0).content);

		f = AppRunner.start(new Intent(f, FeedbackActivity.class));
		// The back button of a fresh feedback screen must finish it.
		f.findViewById(R.id.feedback_back).performClick();
		assertTrue(f.isFinishing());
	}
}
