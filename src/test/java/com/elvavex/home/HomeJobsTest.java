/*
 * Tests for the home tab. Before each test a user is signed in and today's day-end timestamp is
 * stored under "stamp" in the "remind" preferences. open() starts MainActivity and reads its
 * private homeFragment. The tests check the profile card built from stored info, then from the
 * server, and the expired-token path to login. They also check the avatar and menu popup, each
 * record flow started from the menu with its success toast, and the four history buttons.
 */
package com.elvavex.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.activity.EditActivity;
import com.elvavex.activity.JobHelp;
import com.elvavex.activity.LoginActivity;
import com.elvavex.activity.MainActivity;
import com.elvavex.history.BloodGlucoseHistory;
import com.elvavex.history.BloodPressureHistory;
import com.elvavex.history.HealthHistory;
import com.elvavex.history.MedicineHistory;
import com.elvavex.record.HealthRecord;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 13–16: the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Set by open() and read by card(); each open() replaces it with a new activity.
	 */
	MainActivity main;

	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		AppRunner.signIn("13900000003");
		AppRunner.app().getSharedPreferences("remind", 0).edit()
				.putString("stamp", DateUtils.getDayEndTimestamp(DateUtils.currentTimestamp())).commit();
	}

	HomeFragment open() throws Exception {
		main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
		return ReflectionHelpers.getField(main, "homeFragment");
	}

	String card(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Calls the keyboard's private action listener for each code, as key presses would. The code
	 * -3 ends a value in these popups, as the toasts that follow show.
	 */
	static void keys(View popup, int keyboardId, int... codes) {
		KeyboardView.OnKeyboardActionListener l = ReflectionHelpers.getField(
				popup.findViewById(keyboardId), "mKeyboardActionListener");
		for (int code : codes) {
			l.onKey(code, null);
		}
	}

	static View popup() {
		return shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void job13_cardFromStoredInfoThenServerAndExpiredTokenGoesToLogin() throws Exception {
		Calendar born = Calendar.getInstance();
		// Born 40 years and one day ago, so the card shows 40 whatever today's date is.
		born.add(Calendar.YEAR, -40);
		born.add(Calendar.DAY_OF_MONTH, -1);
		SessionPrefs.saveInfo(AppRunner.app(), "{\"realname\":\"李雷\",\"sex\":2,\"smoke\":1,\"height\":170.6,"
				+ "\"weight\":65.5,\"has_sugar_dis\":1,\"has_pressure_dis\":1,\"brithday\":"
				+ born.getTimeInMillis() / 1000 + "}");
		AppRunner.offline();
		open();
		// From the stored JSON: sex 2 shows as female, height 170.6 shows as 170cm (the fraction
		// is dropped), weight keeps 65.5, and both disease flags are listed.
		assertEquals("李雷 女 有吸烟史 170cm 65.5kg 患有糖尿病，高血压 40岁", card(R.id.profile_tv_name) + " "
				+ card(R.id.profile_tv_gender) + " " + card(R.id.profile_tv_smoke) + " "
				+ card(R.id.profile_tv_height) + " " + card(R.id.profile_tv_weight) + " "
				+ card(R.id.profile_tv_dis) + " " + card(R.id.profile_tv_age));

		StandInServer.start();
		// The server profile now has a new name, sex 1 and smoke 0 and no birthday, so the card
		// shows male, non-smoker and unknown age.
		AppRunner.post("https://www.health-app.example/api/user/update?&realname=" + java.net.URLEncoder.encode("韩梅梅", "UTF-8") + "&sex=1&smoke=0&token="
				+ SessionPrefs.getToken(AppRunner.app()));
		open();
		AppRunner.waitFor("server profile", 10000, () -> card(R.id.profile_tv_name).equals("韩梅梅"));
		assertEquals("男 无吸烟史 年龄未知", card(R.id.profile_tv_gender) + " " + card(R.id.profile_tv_smoke)
				+ " " + card(R.id.profile_tv_age));
		// With no disease flags the disease text is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.profile_tv_dis).getVisibility());

		SessionPrefs.saveToken(AppRunner.app(), "expired");
		open();
		// An expired token toasts, starts LoginActivity, clears the stored token to an empty
		// string and finishes MainActivity.
		AppRunner.waitFor("expired", 10000, () -> ShadowToast.showedToast("token已失效，请重新登录..."));
		assertEquals(LoginActivity.class.getName(), JobHelp.next());
		assertEquals("", SessionPrefs.getToken(AppRunner.app()));
		assertTrue(main.isFinishing());
	}

	@Test
	public void job14_avatarOpensProfileEditAndMenuClosesOnTouch() throws Exception {
		HomeFragment home = open();
		main.findViewById(R.id.home_iv_profile).performClick();
		Intent edit = AppRunner.nextStarted(1000);
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		// The avatar opens profile editing without the skip extra set.
		assertFalse(edit.getBooleanExtra("skip", false));
		main.findViewById(R.id.home_iv_menu).performClick();
		assertTrue(home.menuPopup.isShowing());
		// A touch on the menu's content view closes the popup.
		JobHelp.touch(home.menuPopup.getContentView());
		assertFalse(home.menuPopup.isShowing());
	}

	@Test
	public void job15_menuItemsOpenRecordFlowsAndSuccessIsToasted() throws Exception {
		HomeFragment home = open();
		main.findViewById(R.id.home_iv_menu).performClick();
		home.menuPopup.getContentView().findViewById(R.id.record_pop_btn_glucose).performClick();
		assertFalse(home.menuPopup.isShowing());
		View sugar = popup();
		sugar.findViewById(R.id.image_before).performClick();
		keys(sugar, R.id.keyboard_keyboard_view, '5', '.', '6', -3);
		sugar.findViewById(R.id.content_keypad).performClick();
		AppRunner.waitFor("sugar", 10000, () -> ShadowToast.showedToast("记录血糖成功！\n血糖值：5.6mmol/L"));

		// The menu buttons are clicked through the menu's content view even though choosing an
		// item closed the popup.
		home.menuPopup.getContentView().findViewById(R.id.record_pop_btn_pressure).performClick();
		View pressure = popup();
		pressure.findViewById(R.id.btn_mark_high).performClick();
		keys(pressure, R.id.keyboard_view_royal, '1', '2', '0', -3, '8', '0', -3);
		pressure.findViewById(R.id.btn_check).performClick();
		AppRunner.waitFor("pressure", 10000,
				() -> ShadowToast.showedToast("记录血压成功！\n高压值： 120.0mmHg\n低压值： 80.0mmHg"));

		home.menuPopup.getContentView().findViewById(R.id.record_pop_btn_medicine).performClick();
		PopupWindow medicine = shadowOf(AppRunner.app()).getLatestPopupWindow();
		assertTrue(medicine.isShowing());
		assertNotNull(medicine.getContentView().findViewById(R.id.medicine_selected_grid));

		home.menuPopup.getContentView().findViewById(R.id.record_pop_btn_diary).performClick();
		Intent toDiary = AppRunner.nextStarted(1000);
		HealthRecord diary = AppRunner.start(toDiary);
		((TextView) diary.findViewById(R.id.content_input)).setText("今天头有点晕");
		ArrayList<View> submit = new ArrayList<View>();
		diary.getWindow().getDecorView().findViewsWithText(submit, "提交", View.FIND_VIEWS_WITH_TEXT);
		submit.get(0).performClick();
		AppRunner.waitFor("diary", 10000, diary::isFinishing);
		// The diary's result code is handed back to MainActivity, which then shows the diary
		// success toast.
		shadowOf(main).receiveResult(toDiary, shadowOf(diary).getResultCode(), null);
		assertEquals("记录日记成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job16_recordButtonsOpenTheFourHistories() throws Exception {
		open();
		int[] buttons = { R.id.home_btn_health_records, R.id.home_btn_glucose_records,
				R.id.home_btn_pressure_records, R.id.home_btn_medicine_records };
		Class<?>[] screens = { HealthHistory.class, BloodGlucoseHistory.class, BloodPressureHistory.class,
				MedicineHistory.class };
		for (int i = 0; i < 4; i++) {
			main.findViewById(buttons[i]).performClick();
			// JobHelp.next() gives the class name of the next activity started, one per button in
			// order.
			assertEquals(screens[i].getName(), JobHelp.next());
		}
	}
}
