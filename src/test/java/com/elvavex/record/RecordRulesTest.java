/*
 * Checks the record screen's input rules under Robolectric, using a local server that is started
 * before every test. It covers the numeric bounds for blood sugar and blood pressure, the pressure
 * keypad's input checks, and how a pressure upload reports its failures. The keypad tests open the
 * pressure popup through RecordFlows helpers and type key strings in which '#' confirms. They then
 * read the outcome from toasts and from the popup's text views.
 */
package com.elvavex.record;

import static com.elvavex.record.RecordFlows.*;
import static com.elvavex.util.RangeValidator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {
	@Before
	public void startBackend() {
		StandInServer.start();
		// Reset follows start so each test begins from the server's initial state, not from
		// whatever an earlier test left behind.
		StandInServer.reset();
	}

	@Test
	public void rangeBoundsAreInclusiveExceptSugarZero() {
		// Sugar's lower bound is exclusive, so 0 fails while 0.1 passes; the upper bound of 30 is
		// inclusive, so 30.1 fails.
		assertFalse(isValidSugar(0f));
		assertTrue(isValidSugar(0.1f) && isValidSugar(30f));
		assertFalse(isValidSugar(30.1f));
		assertFalse(isValidSystolic(49.9f) || isValidSystolic(250.1f));
		assertTrue(isValidSystolic(50f) && isValidSystolic(250f));
		assertFalse(isValidDiastolic(19.9f) || isValidDiastolic(150.1f));
		assertTrue(isValidDiastolic(20f) && isValidDiastolic(150f));
		// NaN must be rejected by all three checks.
		assertFalse(isValidSugar(Float.NaN) || isValidSystolic(Float.NaN) || isValidDiastolic(Float.NaN));
		assertEquals("请确认输入的低压在合理范围(20~150)", msgDiastolicRange);
	}

	@Test
	public void pressureKeysCheckEmptyZeroPointAndLength() throws Exception {
		View p = fromHomeMenu(R.id.record_pop_btn_pressure);
		p.findViewById(R.id.btn_mark_high).performClick();
		TextView field = p.findViewById(R.id.tv_dialog_title);
		// A lone '#' on an empty field confirms nothing and asks for a value.
		keys(p, R.id.keyboard_view_royal, "#");
		assertEquals("请输入血压", toast());
		// '07' has a leading zero, so the confirm is refused and the field is left empty.
		keys(p, R.id.keyboard_view_royal, "07#");
		assertEquals("数据格式不正确", toast());
		assertEquals("", field.getText().toString());
		// A leading '.' gets a 0 in front of it and the second '.' is dropped, which gives 0.5.
		keys(p, R.id.keyboard_view_royal, ".5.");
		assertEquals("0.5", field.getText().toString());
		// The long press on delete empties the field before the length check.
		p.findViewById(R.id.button_delete).performLongClick();
		// The point is not counted toward the limit: 120.55 already holds five digits, so the
		// trailing 1 is refused.
		keys(p, R.id.keyboard_view_royal, "120.551");
		assertEquals("最多只能输入5位", toast());
		assertEquals("120.55", field.getText().toString());
		keys(p, R.id.keyboard_view_royal, "#"); // a full field still confirms
		// Confirming the high value moves the popup on to the low-pressure prompt in its title.
		assertEquals("请输入低压", ((TextView) p.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void pressureUploadFailuresToastAndKeepThePopup() throws Exception {
		View p = fromHomeMenu(R.id.record_pop_btn_pressure);
		// The window is kept so the end of the test can check that failures leave the popup open.
		PopupWindow w = window();
		p.findViewById(R.id.btn_mark_high).performClick();
		// Enters 120 and 80, each confirmed with '#', so btn_check has a full reading to upload.
		keys(p, R.id.keyboard_view_royal, "120#80#");
		ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the upload fails at once; the saved info is put back right
		// afterwards so the later clicks can reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		p.findViewById(R.id.btn_check).performClick();
		assertEquals("记录失败，请检查你的网络!", toast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// Inside unreachable, the same click must end in the generic retry toast.
		unreachable(() -> {
			p.findViewById(R.id.btn_check).performClick();
			waitToast("出现异常，请重试...");
		});
		StandInServer.reset(); // the session ends: the server answers 22104
		p.findViewById(R.id.btn_check).performClick();
		waitToast("创建记录失败，请重试...");
		// None of the three failures closes the popup.
		assertTrue(w.isShowing());
	}
}
