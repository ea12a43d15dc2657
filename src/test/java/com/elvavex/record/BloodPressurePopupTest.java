/*
 * Drives the blood pressure record popup through its type buttons, custom keyboard, time wheels
 * and upload. The popup is reached either from the home record menu or from a reminder row,
 * through the RecordFlows helpers. Each test resets StandInServer, so the first stored
 * bloodPressure record is the one this popup uploaded. Keys are typed as characters, with '#' as
 * the confirm key, so "135#85#" enters a high value and then a low value.
 */
package com.elvavex.record;

import static com.elvavex.record.RecordFlows.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.R;
import com.elvavex.util.DateUtils;
import com.elvavex.util.RangeValidator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BloodPressurePopupTest {
	@Before
	public void startBackend() {
		StandInServer.start();
		StandInServer.reset();
	}

	/**
	 * Reads the text of the TextView with the given id under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void job27_menuOffersTypeChoiceThenEntryTimeAndUpload() throws Exception {
		View p = fromHomeMenu(R.id.record_pop_btn_pressure);
		// Before a type is chosen only the input panel shows, and the checkbox panel stays hidden
		// until a type button is tapped.
		assertEquals(View.VISIBLE, p.findViewById(R.id.panel_paradigm_input).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.panel_checkbox_selection).getVisibility());
		p.findViewById(R.id.btn_mark_low).performClick(); // 清晨 = type 2
		assertEquals(View.VISIBLE, p.findViewById(R.id.panel_checkbox_selection).getVisibility());
		keys(p, R.id.keyboard_view_royal, "135#85#");
		assertEquals(View.VISIBLE, p.findViewById(R.id.panel_blood_pressure_summary).getVisibility());
		// The hour wheel set to 14 and the minute wheel set to 2 are expected to read as 14点20分,
		// so minute 2 stands for twenty minutes here.
		pick(p, R.id.hourpick, 14);
		pick(p, R.id.minipick, 2);
		assertEquals("14点20分", text(p, R.id.tv_search_item));
		p.findViewById(R.id.btn_check).performClick();

		JSONObject r = first("bloodPressure");
		assertEquals(2, r.getInt("type"));
		assertEquals(135, r.getInt("high_value"));
		assertEquals(85, r.getInt("low_value"));
		// record_time comes back as epoch seconds; at() turns it into date and time so it can be
		// compared with today at 14:20.
		assertEquals(DateUtils.getToday() + " 14:20", at(r.getString("record_time")));
		waitToast("记录血压成功！");
		// Values are expected with one decimal place, 135.0 and 85.0, even though whole numbers
		// were typed.
		assertEquals("记录血压成功！\n高压值： 135.0mmHg\n低压值： 85.0mmHg", toast());
	}

	@Test
	public void job28_entryChecksHighThenLowRangesAndOrder() throws Exception {
		View p = fromHomeMenu(R.id.record_pop_btn_pressure);
		p.findViewById(R.id.btn_mark_high).performClick();
		// 251 fails the systolic range check; the long click on delete then clears the field
		// before the next try.
		keys(p, R.id.keyboard_view_royal, "251#");
		assertEquals(RangeValidator.msgSystolicRange, toast());
		p.findViewById(R.id.button_delete).performLongClick();
		keys(p, R.id.keyboard_view_royal, "130#");
		// A valid high value moves the title to the low-value prompt.
		assertEquals("请输入低压", text(p, R.id.title));
		keys(p, R.id.keyboard_view_royal, "19#");
		assertEquals(RangeValidator.msgDiastolicRange, toast());
		p.findViewById(R.id.button_delete).performLongClick();
		keys(p, R.id.keyboard_view_royal, "130#");
		// A low value equal to the high one is rejected as well, so the low value must be strictly
		// below the high value.
		assertEquals("输入有误，低压不能高于高压！", toast());
		p.findViewById(R.id.button_delete).performLongClick();
		keys(p, R.id.keyboard_view_royal, "90#");
		assertEquals("请选择测量时间", text(p, R.id.title));
		p.findViewById(R.id.btn_next).performClick(); // 重新输入: back to the high value
		assertEquals("请输入高压", text(p, R.id.title));
		// The earlier high value of 130 is still in the field after going back.
		assertEquals("130", text(p, R.id.tv_dialog_title));
	}

	@Test
	public void job29_reminderConfirmUploadsAtOnceWithReminderTime() throws Exception {
		// The reminder's type is already known, so the checkbox panel shows at once, with no type
		// tap.
		View p = fromReminder(2);
		assertEquals(View.VISIBLE, p.findViewById(R.id.panel_checkbox_selection).getVisibility());
		// There is no time step and no confirm tap: the second '#' alone uploads the record, with
		// the reminder's sub type and remind time.
		keys(p, R.id.keyboard_view_royal, "120#80#");

		JSONObject r = first("bloodPressure");
		assertEquals(reminder.getSubType(), r.getInt("type"));
		assertEquals(reminder.getRemindTime(), r.getString("record_time"));
		waitToast("记录血压成功！");
		assertEquals("记录血压成功！\n高压值： 120.0mmHg\n低压值： 80.0mmHg", toast());
	}
}
