/*
 * Covers the blood sugar record popup: the post-meal path from the glucose history screen, the
 * checks on keypad input, cancelling, and the upload started from a reminder. Each test resets
 * StandInServer, so the first stored bloodSugar record belongs to the popup under test. Entries
 * are typed with RecordFlows.keys, where '#' confirms. The toasts and the field contents show how
 * the keypad cleans up and rejects input.
 */
package com.elvavex.record;

import static com.elvavex.record.RecordFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.history.BloodGlucoseHistory;
import com.elvavex.util.DateUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BloodSugarPopupTest {
	@Before
	public void startBackend() {
		StandInServer.start();
		StandInServer.reset();
	}

	/**
	 * Current contents of the value field above the sugar keypad.
	 */
	private static String value(View p) {
		return ((TextView) p.findViewById(R.id.record_value_edit)).getText().toString();
	}

	@Test
	public void job30_historyRecordsPostMealValueAtChosenTime() throws Exception {
		AppRunner.signIn(PHONE);
		// Opens the popup from the glucose history screen, where right_btn opens it, instead of
		// from the home menu.
		BloodGlucoseHistory history = AppRunner.start(new Intent(AppRunner.app(), BloodGlucoseHistory.class));
		history.findViewById(R.id.right_btn).performClick();
		View p = popup();
		assertEquals(View.VISIBLE, p.findViewById(R.id.record_keypad).getVisibility());
		p.findViewById(R.id.image_after).performClick(); // 餐后 = type 3
		keys(p, R.id.keyboard_keyboard_view, "7.8#");
		assertEquals(View.VISIBLE, p.findViewById(R.id.record_result_panel).getVisibility());
		// Hour 9 with minute 1 is expected to read 9点10分 and to upload as 09:10, so each step of
		// the minute wheel counts as ten minutes.
		pick(p, R.id.record_custom_hour, 9);
		pick(p, R.id.record_custom_minute, 1);
		assertEquals("9点10分", ((TextView) p.findViewById(R.id.test_result_text)).getText().toString());
		// In this flow, tapping content_keypad submits the record.
		p.findViewById(R.id.content_keypad).performClick();

		JSONObject r = first("bloodSugar");
		assertEquals(3, r.getInt("type"));
		// The value is stored and compared as the string "7.8", not as a number.
		assertEquals("7.8", r.getString("value"));
		assertEquals(DateUtils.getToday() + " 09:10", at(r.getString("record_time")));
		waitToast("记录血糖成功！");
		assertEquals("记录血糖成功！\n血糖值：7.8mmol/L", toast());
	}

	@Test
	public void job31_entryKeysAndCancel() throws Exception {
		View p = fromHomeMenu(R.id.record_pop_btn_glucose);
		p.findViewById(R.id.image_custom).performClick();
		assertEquals("请输入其他时间的血糖", ((TextView) p.findViewById(R.id.value_title_text)).getText().toString());
		// Confirming an empty field asks for a value instead of submitting.
		keys(p, R.id.keyboard_keyboard_view, "#");
		assertEquals("请输入血糖", toast());
		keys(p, R.id.keyboard_keyboard_view, "..");
		// Two dots leave "0.": a leading dot gets a zero in front of it, and the second dot is
		// ignored.
		assertEquals("0.", value(p));
		TextView delete = p.findViewById(R.id.clear_text_image);
		assertEquals(View.VISIBLE + " 删除", delete.getVisibility() + " " + delete.getText());
		p.findViewById(R.id.clear_text_image).performLongClick();
		keys(p, R.id.keyboard_keyboard_view, "05");
		// After clearing, "05" leaves "0", so a digit after a lone leading zero is dropped.
		assertEquals("0", value(p));
		keys(p, R.id.keyboard_keyboard_view, "#");
		assertEquals("数据格式不正确", toast());
		// Confirming "0" is rejected as a format error, and the field is emptied.
		assertEquals("", value(p));
		keys(p, R.id.keyboard_keyboard_view, "12.345");
		assertEquals("最多只能输入4位", toast());
		p.findViewById(R.id.clear_text_image).performClick();
		// The fifth digit is refused with the four-digit toast, leaving "12.34"; one short click
		// on delete removes one character, giving "12.3".
		assertEquals("12.3", value(p));
		p.findViewById(R.id.clear_text_image).performLongClick();
		keys(p, R.id.keyboard_keyboard_view, "30.5#");
		// 30.5 is above the upper limit of 30 named in the toast.
		assertEquals("请确认输入的血糖在合理范围(0~30)", toast());

		p.findViewById(R.id.cancel_img).performClick();
		AppRunner.idle();
		// Cancel closes the popup, and nothing reaches the server, as the empty list shows.
		assertFalse(window().isShowing());
		assertEquals(0, stored("bloodSugar").length());
	}

	@Test
	public void reminderConfirmUploadsSugarAtOnceWithReminderTime() throws Exception {
		// Reminder type 1 opens with the time picker panel already visible; the entry then uploads
		// at once with the reminder's type and time.
		View p = fromReminder(1);
		assertEquals(View.VISIBLE, p.findViewById(R.id.time_picker_panel).getVisibility());
		keys(p, R.id.keyboard_keyboard_view, "5.6#");

		JSONObject r = first("bloodSugar");
		assertEquals(reminder.getSubType(), r.getInt("type"));
		assertEquals(reminder.getRemindTime(), r.getString("record_time"));
		waitToast("记录血糖成功！");
	}
}
