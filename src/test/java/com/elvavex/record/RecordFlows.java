package com.elvavex.record;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.activity.MainActivity;
import com.elvavex.bean.DailyRemind;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Test helper: opens the record popups as users do and reads what the stand-in stored. */
final class RecordFlows {
	static final String PHONE = "13900000001";
	static MainActivity main;
	static DailyRemind reminder;

	static MainActivity openMain() throws Exception {
		AppRunner.signIn(PHONE);
		return main = AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
	}

	/** Signs in, opens the main screen and picks an item of the home record menu; the popup's content. */
	static View fromHomeMenu(int item) throws Exception {
		openMain().findViewById(R.id.home_iv_menu).performClick();
		popup().findViewById(item).performClick();
		AppRunner.idle();
		return popup();
	}

	/** Opens the reminder tab once the day's reminders are stored and taps 我已测试/我已服药 on the first of a type. */
	static View fromReminder(int type) throws Exception {
		openMain();
		reminder = null;
		AppRunner.waitFor("reminders", 10000, () -> DataSupport.count(DailyRemind.class) > 0);
		main.findViewById(R.id.ll_profile).performClick();
		AppRunner.idle();
		ListView list = main.findViewById(R.id.lv_remind_items);
		List<DailyRemind> rows = DataSupport.findAll(DailyRemind.class);
		for (int i = 0; reminder == null || reminder.getRemindType() != type; i++) {
			reminder = rows.get(i);
			if (reminder.getRemindType() == type) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.bt_record_one).performClick();
			}
		}
		AppRunner.idle();
		return popup();
	}

	static PopupWindow window() {
		return shadowOf(AppRunner.app()).getLatestPopupWindow();
	}

	static View popup() {
		return window().getContentView();
	}

	/** The listener a KeyboardView hands its keys to. */
	static KeyboardView.OnKeyboardActionListener keyboard(View root, int keyboardId) {
		return ReflectionHelpers.callInstanceMethod(root.findViewById(keyboardId), "getOnKeyboardActionListener");
	}

	/** Types on a KeyboardView as it delivers keys: digits, '.', and '#' for the -3 (next/confirm) key. */
	static void keys(View root, int keyboardId, String typed) {
		for (char c : typed.toCharArray()) {
			keyboard(root, keyboardId).onKey(c == '#' ? -3 : c, null);
		}
	}

	/** Turns a time wheel to a value and lets it report it, as the wheel does when it settles. */
	static void pick(View root, int pickerId, int value) {
		ReflectionHelpers.callInstanceMethod(root.findViewById(pickerId), "setValueInternal",
				ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs a step with the server unreachable (the proxy setting pointed at a closed port). */
	static void unreachable(Step step) throws Exception {
		AppRunner.offline();
		try {
			step.run();
		} finally {
			StandInServer.start();
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(String start) throws InterruptedException {
		AppRunner.waitFor(start, 10000, () -> toast() != null && toast().startsWith(start));
	}

	/** "yyyy-MM-dd HH:mm" of epoch seconds. */
	static String at(String seconds) {
		String[] dt = DateUtils.timestampToDateAndTime(seconds);
		return dt[0] + " " + dt[1];
	}

	/** The user's records on the stand-in: record/get/{bloodPressure|bloodSugar|healthRecord|medicineCount}. */
	static JSONArray stored(String call) throws Exception {
		String q = "token=" + SessionPrefs.getToken(AppRunner.app()) + "&start_time=0&end_time=99999999999&size=99";
		HttpURLConnection c = (HttpURLConnection) new URL("https://www.health-app.example/api/record/get/" + call
				+ "?" + q).openConnection();
		if (!call.equals("healthRecord")) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(q.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
				.getJSONObject("result").getJSONArray("list");
	}

	/** Waits for the first stored record of a call. */
	static JSONObject first(String call) throws Exception {
		AppRunner.waitFor(call, 10000, () -> {
			try {
				return stored(call).length() > 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return stored(call).getJSONObject(0);
	}
}
