/*
 * Tests for the reminder tab. Reminders sets the time, marks rule statuses and fetches the day's
 * rules from the server before MainActivity is opened on fragment 1. Rows are read back as time,
 * text, icon resource names and the bell, so status and due state can be compared as text. The
 * tests cover the order of ended and upcoming rows, when a row is due or ended, expanding one row
 * at a time, and the confirm and ignore flows that store status 1 or 2 and send it. They also
 * cover the request queue stopping on destroy, the closed banner, an empty day and the settings
 * link. tearDown calls Reminders.restore after each test.
 */
package com.elvavex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.Reminders;
import com.elvavex.activity.MainActivity;
import com.elvavex.activity.SettingsActivity;
import com.elvavex.bean.MyMedicine;
import com.elvavex.util.DateUtils;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemindFragmentTest {
	private MainActivity main;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
	}

	@After
	public void tearDown() {
		Reminders.restore();
	}

	private void openTab() throws Exception {
		// FragmentID 1 opens MainActivity on the reminder tab.
		main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class).putExtra("FragmentID", 1));
	}

	private View row(int i) {
		ListView list = main.findViewById(R.id.lv_remind_items);
		// A fresh view is built from the adapter on each call, so it reflects the current data.
		return list.getAdapter().getView(i, null, list);
	}

	private static String img(View row, int id) {
		Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
		// Icons are compared by the entry name of the resource the drawable was made from.
		return AppRunner.app().getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Time, text, type icon, the state icon and the bell when shown. */
	private String describe(int i) {
		View r = row(i);
		return text(r, R.id.tv_time) + " " + text(r, R.id.tv_remind_content) + " " + img(r, R.id.iv_remind)
				+ (shown(r, R.id.iv_remind_state) ? " " + img(r, R.id.iv_remind_state) : "")
				+ (shown(r, R.id.iv_remind_bell) ? " bell" : "");
	}

	private int color(int i, int view) {
		return ((TextView) row(i).findViewById(view)).getCurrentTextColor();
	}

	private int res(int color) {
		return main.getResources().getColor(color);
	}

	private void click(int i, int button) {
		row(i).findViewById(button).performClick();
		AppRunner.idle();
	}

	@Test
	public void tabShowsEndedRowsWithStatusThenUpcomingRowsDimmedWithBellWhileDue() throws Exception {
		// At 15:30 with r102 done (1) and r103 ignored (2): rows 0 to 3 have ended and show
		// warning, tick or ignore icons. Row 4 at 15:00 is still due and gets the dim icon and the
		// bell, while row 5 at 19:00 has no bell.
		Reminders.at(15, 30);
		Reminders.mark("r102", 1);
		Reminders.mark("r103", 2);
		Reminders.fetch();
		openTab();

		assertEquals("07:00 未按时测量空腹血糖 ico_blood_glucose_icon ico_warning_icon", describe(0));
		assertEquals("07:30 已按时测量清晨血压 ico_blood_pressure_icon ico_tick_icon", describe(1));
		assertEquals("08:00 已忽略服药 ico_dosing_icon ico_ignore_icon", describe(2));
		assertEquals("二甲双胍片、硝苯地平控释片", text(row(2), R.id.tv_remark));
		assertEquals("09:30 未按时测量饭后血糖 ico_blood_glucose_icon ico_warning_icon", describe(3));
		assertEquals("15:00 请按时测量随机血压 ico_blood_pressure_icon2 bell", describe(4));
		assertEquals("19:00 请按时服药 ico_dosing_icon2", describe(5));
		assertEquals(res(R.color.remind_text), color(0, R.id.tv_remind_content));
		assertEquals(res(R.color.remind_dim_text), color(4, R.id.tv_remind_content));
		assertEquals(res(R.color.remind_pressure_color), color(4, R.id.tv_time));
		assertEquals(res(R.color.remind_medicine_color), color(5, R.id.tv_time));
		assertEquals("我已测试 我已服药", text(row(0), R.id.bt_record_one) + " " + text(row(2), R.id.bt_record_one));
		String dividers = "";
		for (int i = 0; i < 6; i++)
			dividers += shown(row(i), R.id.divide_line) ? i : "";
		// Dividers sit on row 0, the first ended row, and row 4, the first row not yet ended.
		assertEquals("04", dividers); // each group starts with a divider
	}

	@Test
	public void rowsEndWithTheirHourAndTheBellRingsOnlyWhileDueAndOpen() throws Exception {
		Reminders.at(6, 0);
		Reminders.fetch();
		openTab();
		// At 06:00 the 07:00 row has not started: dim icon, no status icon, no bell.
		assertEquals("07:00 请按时测量空腹血糖 ico_blood_glucose_icon2", describe(0)); // not yet due
		Reminders.at(23, 30);
		Reminders.fetch();
		openTab();
		assertEquals("19:00 未按时服药 ico_dosing_icon ico_warning_icon", describe(5)); // all ended
		Reminders.at(15, 45);
		Reminders.mark("r105", 1);
		Reminders.fetch();
		openTab();
		// At 15:45 the 15:00 row is done: tick but no bell, and the icon is still dim because the
		// row is still due.
		assertEquals("15:00 已按时测量随机血压 ico_blood_pressure_icon2 ico_tick_icon", describe(4)); // done: no bell
		Reminders.at(16, 1);
		Reminders.fetch();
		openTab();
		// At 16:01 the same row has ended, so it switches to the full icon.
		assertEquals("15:00 已按时测量随机血压 ico_blood_pressure_icon ico_tick_icon", describe(4)); // ended at 16:00
	}

	private String expanded() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 6; i++)
			s.append(shown(row(i), R.id.rl_click) ? img(row(i), R.id.iv_unfold) + " " + i : "");
		return s.toString();
	}

	@Test
	public void arrowExpandsOneRowAtATime() throws Exception {
		Reminders.at(15, 30);
		Reminders.fetch();
		openTab();
		click(0, R.id.bt_unfold);
		assertEquals("icon_notice_expand 0", expanded());
		click(4, R.id.bt_unfold);
		assertEquals("icon_notice_expand 4", expanded());
		// A second click on the expanded row collapses it, leaving none open.
		click(4, R.id.bt_unfold);
		assertEquals("", expanded());
	}

	@Test
	public void confirmOpensPresetRecordPopupThenStoresStatusOneAndSendsIt() throws Exception {
		// Each rule is eight pipe-separated fields: id, time, a type number, a number, medicine
		// ids, an empty field, text and a day rule. Type numbers 1, 2, 3 and 99 back the glucose,
		// pressure, medicine and notice rows used below.
		StandInServer.setReminderRules("r101|07:00|1|2|||测量空腹血糖|daily", "r102|07:30|2|2|||测量清晨血压|daily", "r103|08:00|3|0|1,8||早饭后服药|daily",
				"r107|20:00|99|0|||本周复查|daily");
		Reminders.at(15, 30);
		String token = Reminders.fetch();
		for (int mid : new int[] { 1, 5, 8 })
			new MyMedicine(mid, "m" + mid, 1, 1, "0").save();
		openTab();

		click(0, R.id.bt_record_one); // 我已测试: the fasting glucose popup opens on the value entry
		View popup = shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.time_picker_panel).getVisibility());
		// The listener is read through KeyboardView's private getter by reflection.
		Method keys = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		keys.setAccessible(true);
		KeyboardView.OnKeyboardActionListener keyboard = (KeyboardView.OnKeyboardActionListener) keys
				.invoke(popup.findViewById(R.id.keyboard_keyboard_view));
		for (int key : new int[] { '5', '.', '6', -3 })
			keyboard.onKey(key, null);
		// Entering 5.6 sets the row's local status to 1 first; the next wait checks that the
		// server holds status 1 too.
		AppRunner.waitFor("glucose reminder done", 10000, () -> Reminders.rows().get(0).getRemindStatus() == 1);
		AppRunner.waitFor("status sent", 10000, () -> Reminders.serverStatus("r101") == 1);
		assertEquals(true, Reminders.send("POST", "https://www.app-server.example/api/record/get/bloodSugar",
				"token=" + token + "&start_time=0&end_time=" + (Long.parseLong(DateUtils.currentTimestamp()) + 60) + "&type=")
				.contains("\"type\":2,\"value\":\"5.6\",\"record_time\":\"" + Reminders.rows().get(0).getRemindTime() + "\""));
		click(0, R.id.bt_record_one);
		// Pressing a finished row again only toasts that it cannot be clicked.
		assertEquals("不可点击", ShadowToast.getTextOfLatestToast());

		click(1, R.id.bt_record_one); // the morning pressure popup opens on the value entry
		popup = shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.panel_checkbox_selection).getVisibility());
		assertEquals("请输入高压", text(popup, R.id.title));
		popup.findViewById(R.id.btn_cancel).performClick();
		AppRunner.idle();
		// Cancelling the pressure popup leaves the row's status at 0.
		assertEquals(0, Reminders.rows().get(1).getRemindStatus());

		click(2, R.id.bt_record_one); // 我已服药: the reminder's medicines 1 and 8 are ticked
		popup = shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView();
		GridView grid = popup.findViewById(R.id.medicine_selected_grid);
		String ticked = "";
		for (int i = 0; i < 3; i++)
			ticked += ((CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkbox_commen)).isChecked() + " ";
		assertEquals("true false true ", ticked);
		popup.findViewById(R.id.medicine_done_button).performClick();
		AppRunner.waitFor("medicine status sent", 10000, () -> Reminders.serverStatus("r103") == 1);

		// A notice row's button shows different text and completes the row with no popup.
		assertEquals("我知道了", text(row(3), R.id.bt_record_one));
		click(3, R.id.bt_record_one); // the notice is done at once
		assertEquals(1, Reminders.rows().get(3).getRemindStatus());
		AppRunner.waitFor("notice status sent", 10000, () -> Reminders.serverStatus("r107") == 1);
	}

	@Test
	public void ignoreStoresStatusTwoAndSendsItAndFailedSendSaysSo() throws Exception {
		Reminders.at(15, 30);
		Reminders.fetch();
		openTab();
		click(0, R.id.bt_record_two);
		// Ignoring stores status 2 locally at once and changes the row to the ignore icon before
		// the send finishes.
		assertEquals(2, Reminders.rows().get(0).getRemindStatus());
		assertEquals("07:00 已忽略测量空腹血糖 ico_blood_glucose_icon ico_ignore_icon", describe(0));
		AppRunner.waitFor("status sent", 10000, () -> Reminders.serverStatus("r101") == 2);

		System.setProperty("https.proxyPort", "1"); // offline
		try {
			// The failed send shows an error toast, yet the row's local status is still 2
			// afterwards.
			click(3, R.id.bt_record_two);
			AppRunner.waitFor("error toast", 10000, () -> "更新失败!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Runs even when the wait fails.
			StandInServer.start();
		}
		assertEquals(2, Reminders.rows().get(3).getRemindStatus());
	}

	@Test
	public void aDestroyedTabStopsTheRequestQueueItsViewMade() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(AppRunner.app(), MainActivity.class).putExtra("FragmentID", 1)).setup();
		Object fragment = ReflectionHelpers.getField(c.get(), "remindFragment");
		Thread dispatcher = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "requestQueue"), "mCacheDispatcher");
		c.pause().stop().destroy();
		// Waits up to 5 s; a dead cache dispatcher thread shows that destroying the tab stopped
		// the queue.
		dispatcher.join(5000);
		assertFalse(dispatcher.isAlive());
	}

	@Test
	public void closedTipBannerStaysHidden() throws Exception {
		openTab();
		View banner = main.findViewById(R.id.remind_close_rl);
		assertEquals(View.VISIBLE, banner.getVisibility());
		main.findViewById(R.id.iv_have_read).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		// A fresh MainActivity still hides the banner, so the closed state outlives the fragment
		// instance.
		openTab();
		assertEquals(View.GONE, main.findViewById(R.id.remind_close_rl).getVisibility());
	}

	@Test
	public void emptyDayShowsEmptyViewAndNextNotice() throws Exception {
		Reminders.at(15, 30);
		java.util.Calendar tomorrow = java.util.Calendar.getInstance();
		tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
		// Converts Calendar's DAY_OF_WEEK (Sunday 1 to Saturday 7) to the ISO number (Monday 1 to
		// Sunday 7): Sunday gives (1+5)%7+1 = 7, and Monday gives (2+5)%7+1 = 1.
		int iso = (tomorrow.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		// The only rule runs on tomorrow's weekday, so today's list is empty while a next notice
		// exists.
		StandInServer.setReminderRules("r107|20:00|99|0|||本周复查|" + iso);
		Reminders.fetch();
		openTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.lv_remind_items).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_notice).getVisibility());
		View tab = main.getWindow().getDecorView();
		// The notice shows the rule's text, tomorrow's date as yyyy-MM-dd, and the rule's time.
		assertEquals("本周复查 " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 20:00",
				text(tab, R.id.tv_notice_type) + " " + text(tab, R.id.tv_notice_date) + " " + text(tab, R.id.tv_notice_time));
	}

	@Test
	public void settingsLinkOpensSettings() throws Exception {
		openTab();
		main.findViewById(R.id.rl_action_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), AppRunner.nextStarted(1000).getComponent().getClassName());
	}
}
