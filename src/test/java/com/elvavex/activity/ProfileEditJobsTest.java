/*
 * Tests EditActivity with a signed-in user. It covers filling the form from the stored info JSON,
 * skip mode, the year-and-month birthday picker, the toggle buttons and range warnings, and saving
 * through the server. A toggle counts as on when its background was created from
 * bottom_long_button. The stored info uses the key "brithday" as written, holding a timestamp in
 * seconds. A normal save is expected to finish with result 101 and update the stored info; skip
 * mode goes on to MainActivity.
 */
package com.elvavex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.util.SessionPrefs;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17–20: profile edit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobsTest {
	@Before
	public void signIn() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		AppRunner.signIn("13900000004");
	}

	/**
	 * skip=true is the mode LoginTest reaches after a first login: an empty form, no complete
	 * button, and a skip button to the main screen.
	 */
	static EditActivity edit(boolean skip) throws Exception {
		return AppRunner.start(new Intent(AppRunner.app(), EditActivity.class).putExtra("skip", skip));
	}

	static String text(EditActivity e, int id) {
		return ((android.widget.TextView) e.findViewById(id)).getText().toString();
	}

	static boolean on(EditActivity e, int id) {
		return shadowOf(e.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.bottom_long_button;
	}

	/**
	 * Focusing the birthday field opens a DatePickerDialog. The day is fixed at 15 because only
	 * the year and month end up in the field, and month is zero-based, so 0 gives January. idle()
	 * lets the confirm callback fill the field and move the focus.
	 */
	static void pick(EditActivity e, int year, int month) {
		e.birthdayInput.requestFocus();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, 15);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
	}

	@Test
	public void job17_formFilledFromInfoOrEmptyInSkipModeWhereSkipGoesToMain() throws Exception {
		// clear() zeroes every field so the timestamp is exactly local midnight on 1 March 1980;
		// month 2 is March in Calendar's zero-based months.
		Calendar b = Calendar.getInstance();
		b.clear();
		b.set(1980, 2, 1);
		SessionPrefs.saveInfo(AppRunner.app(), "{\"realname\":\"李雷\",\"sex\":2,\"brithday\":"
				+ b.getTimeInMillis() / 1000 + ",\"height\":170.6,\"weight\":65.5,\"smoke\":1,"
				+ "\"has_sugar_dis\":1,\"has_pressure_dis\":0}");
		EditActivity e = edit(false);
		// Height 170.6 is expected to show as 170 while weight keeps its decimal, and sex 2 must
		// check the girl button.
		assertEquals("李雷 1980年3月 170 65.5", text(e, R.id.name_edittext) + " " + text(e, R.id.birthday) + " "
				+ text(e, R.id.height) + " " + text(e, R.id.weight));
		assertTrue(((RadioButton) e.findViewById(R.id.girl)).isChecked());
		assertTrue(on(e, R.id.smoke_yes) && !on(e, R.id.smoke_no) && on(e, R.id.has_sugar_yes)
				&& !on(e, R.id.has_pressure_yes));

		e = edit(true);
		assertEquals("", text(e, R.id.name_edittext) + text(e, R.id.height));
		assertEquals(View.GONE, e.findViewById(R.id.complete).getVisibility());
		e.findViewById(R.id.skip_button).performClick();
		assertEquals(MainActivity.class.getName(), JobHelp.next());
		assertTrue(e.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN") // the picker's spinners in Chinese order: year, month, day
	public void job18_birthdayPickerShowsYearAndMonthAndFocusesHeight() throws Exception {
		EditActivity e = edit(false);
		e.birthdayInput.requestFocus();
		DatePicker p = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		// The day spinner is found by the platform's own "day" id; hiding it leaves only year and
		// month.
		assertEquals(View.GONE, p.findViewById(android.content.res.Resources.getSystem()
				.getIdentifier("day", "id", "android")).getVisibility());
		Calendar max = Calendar.getInstance();
		int year = max.get(Calendar.YEAR);
		max.setTimeInMillis(p.getMaxDate());
		// Calendar months are zero-based, so 11 is December: the latest selectable date is 31
		// December of the current year.
		assertEquals(year + "-11-31", max.get(Calendar.YEAR) + "-" + max.get(Calendar.MONTH) + "-"
				+ max.get(Calendar.DAY_OF_MONTH));
		pick(e, 1960, 0);
		assertEquals("1960年1月", e.birthdayInput.getText().toString());
		assertTrue(e.heightInput.hasFocus());
	}

	@Test
	public void job19_togglesAndSexSwitchAndOutOfRangeValuesWarnButStay() throws Exception {
		EditActivity e = edit(false);
		e.findViewById(R.id.smoke_yes).performClick();
		assertTrue(on(e, R.id.smoke_yes) && !on(e, R.id.smoke_no));
		e.findViewById(R.id.smoke_no).performClick();
		assertTrue(!on(e, R.id.smoke_yes) && on(e, R.id.smoke_no));
		e.findViewById(R.id.has_sugar_yes).performClick();
		e.findViewById(R.id.has_pressure_yes).performClick();
		assertTrue(on(e, R.id.has_sugar_yes) && on(e, R.id.has_pressure_yes));
		e.findViewById(R.id.has_sugar_yes).performClick();
		assertFalse(on(e, R.id.has_sugar_yes));
		e.findViewById(R.id.girl).performClick();
		assertFalse(((RadioButton) e.findViewById(R.id.boy)).isChecked());

		// Range warnings fire when focus leaves a field, and the out-of-range values must stay in
		// place, not be cleared.
		e.heightInput.requestFocus();
		e.heightInput.setText("300");
		e.weightInput.requestFocus();
		assertEquals("身高超过合理范围", ShadowToast.getTextOfLatestToast());
		e.weightInput.setText("500");
		e.heightInput.requestFocus();
		assertEquals("体重超过合理范围", ShadowToast.getTextOfLatestToast());
		assertEquals("300 500", e.heightInput.getText() + " " + e.weightInput.getText());
		e.heightInput.setText(".");
		e.weightInput.requestFocus();
		e.weightInput.setText(".");
		e.heightInput.requestFocus();
		assertEquals(". .", e.heightInput.getText() + " " + e.weightInput.getText()); // not a number yet: no warning
	}

	/**
	 * Clears the toast log first so the wait below cannot be met by a toast from an earlier step.
	 */
	static void complete(EditActivity e, int button, String toast) throws Exception {
		ShadowToast.reset();
		e.findViewById(button).performClick();
		if (toast != null) {
			AppRunner.waitFor(toast, 10000, () -> ShadowToast.showedToast(toast));
		}
	}

	@Test
	public void job20_completeSavesThroughUpdateOrToastsTheRefusal() throws Exception {
		EditActivity e = edit(false);
		e.heightInput.setText("300");
		complete(e, R.id.complete, "身高超过合理范围");
		e.heightInput.setText("180");
		e.weightInput.setText("500");
		complete(e, R.id.complete, "体重超过合理范围");
		e.weightInput.setText("70.5");
		// offline() points the proxy at a closed port so the save fails with the network toast;
		// StandInServer.start() undoes that before the retry.
		AppRunner.offline();
		complete(e, R.id.complete, "网络异常");
		StandInServer.start();
		complete(e, R.id.complete, null);
		AppRunner.waitFor("saved", 10000, e::isFinishing);
		// 101 is the result code that job12 in MainScreenJobsTest relies on to refresh the profile
		// card.
		assertEquals(101, shadowOf(e).getResultCode());
		JSONObject info = new JSONObject(SessionPrefs.getInfo(AppRunner.app()));
		assertEquals("180 70.5", info.getString("height") + " " + info.getString("weight"));

		e = edit(true);
		pick(e, 1960, 0);
		e.findViewById(R.id.smoke_yes).performClick();
		complete(e, R.id.skip_complete, null);
		assertEquals(MainActivity.class.getName(), JobHelp.next());
		info = new JSONObject(SessionPrefs.getInfo(AppRunner.app()));
		// The stored birthday must equal DateUtils' start of January 1960, and smoke must be
		// stored as 1.
		assertEquals(com.elvavex.util.DateUtils.getMonthStartTimestamp(1960, 0) + " 1",
				info.getString("brithday") + " " + info.getInt("smoke"));
	}
}
