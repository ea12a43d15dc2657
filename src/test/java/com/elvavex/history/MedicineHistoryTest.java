/*
 * Tests for the medicine-count history screen. Medicines are made and intakes recorded through the
 * medicine API with the signed-in token, and the list is read as "name count" bars. The tests
 * check per-tab ranking by count, that a medicine made by another user is not counted, and that
 * counts reload after recording from the screen or after cancelling the popup. They also check
 * that a count load only changes the shown list once its UI-thread part runs.
 */
package com.elvavex.history;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.bean.MedicineCount;
import com.elvavex.bean.MedicineCount;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedicineHistoryTest extends HistoryScreenTest {
	static final String API = "https://cd.test.medicine-api.example/api/";

	/** A medicine of the signed-in user's own, made as the medicine popup makes it; its id. */
	String ownMedicine(String name) throws Exception {
		// The medicine's id is taken from result.id of the JSON reply.
		return new JSONObject(AppRunner.post(API + "medicine/create?&name=" + URLEncoder.encode(name, "UTF-8") + "&token=" + token))
				.getJSONObject("result").getString("id");
	}

	void took(String ids, long time) throws Exception {
		// ids is a comma-separated list of medicine ids taken together at one time; each id in it
		// counts once.
		AppRunner.post(API + "record/create/medicine?&token=" + token + "&value=" + ids + "&record_time=" + time);
	}

	static List<String> bars(MedicineHistory screen) {
		// Each bar reads as title and count text joined by a space, as asserted below.
		return rows((ListView) screen.findViewById(R.id.pull_refresh_list), R.id.count_title, R.id.count);
	}

	static void waitBars(MedicineHistory screen, String first) throws InterruptedException {
		// Counts arrive asynchronously, so this waits up to 10 s until the first bar matches the
		// text expected for the tab.
		AppRunner.waitFor(first, 10000, () -> bars(screen).size() > 0 && bars(screen).get(0).equals(first));
	}

	@Test
	public void job45ThreePeriodTabsShowOwnAndPublicMedicinesByCount() throws Exception {
		token = AppRunner.signIn("13800000002").getString("token");
		String othersMedicine = ownMedicine("别人的药");
		token = AppRunner.signIn("13800000001").getString("token");
		String own = ownMedicine("自备药");
		long t = now();
		// Timeline: id 1 at 1 minute, 3 days and 20 days back; id 14 at 20, 25, 200 and 300 days;
		// id 8 at 200 and 300 days. Tab 2 counts up to 25 days back, giving 3, 2 and 1. Tab 3
		// reaches 300 days, giving 4, 3, 2 and 1. Tab 1 keeps only the 1-minute and 3-day entries.
		took("1," + own + "," + othersMedicine, t - 60);
		took("1", t - 3 * DAY);
		took("14,1", t - 20 * DAY);
		took("14", t - 25 * DAY);
		took("8,14", t - 200 * DAY);
		took("8,14", t - 300 * DAY);
		MedicineHistory screen = open(R.id.home_btn_medicine_records);
		screen.findViewById(R.id.button_2).performClick(); // before the answers come
		waitBars(screen, "二甲双胍片 3次");
		assertEquals(Arrays.asList("二甲双胍片 3次", "阿司匹林肠溶片 2次", "自备药 1次"), bars(screen));
		ListView list = screen.findViewById(R.id.pull_refresh_list);
		ProgressBar bar = list.getAdapter().getView(0, null, list).findViewById(R.id.count_bar);
		// The first bar's progress is its count, 3, against a maximum of 4 as the screen sets it.
		assertEquals(3 + "/" + 4, bar.getProgress() + "/" + bar.getMax());
		screen.findViewById(R.id.button_3).performClick();
		waitBars(screen, "阿司匹林肠溶片 4次");
		assertEquals(Arrays.asList("阿司匹林肠溶片 4次", "二甲双胍片 3次", "硝苯地平控释片 2次", "自备药 1次"), bars(screen));
		// Four stored type-3 counts match the four bars of tab 3, so the other user's medicine got
		// no row.
		assertEquals(4, DataSupport.where("type=?", "3").find(MedicineCount.class).size()); // not the other's
		screen.findViewById(R.id.button_1).performClick();
		waitBars(screen, "二甲双胍片 2次");
		assertEquals(Arrays.asList("二甲双胍片 2次", "自备药 1次"), bars(screen));
	}

	@Test
	public void job46RecordFromScreenReloadsCountsAlsoAfterCancel() throws Exception {
		took("1", now() - 60);
		MedicineHistory screen = open(R.id.home_btn_medicine_records);
		waitBars(screen, "二甲双胍片 1次");
		screen.findViewById(R.id.history_record).performClick();
		// recordPopup keeps its PopupWindow in a private field, read by reflection to reach the
		// content view.
		View popup = ((PopupWindow) ReflectionHelpers.getField(screen.recordPopup, "popup")).getContentView();
		popup.findViewById(R.id.medicine_add_button).performClick();
		((EditText) popup.findViewById(R.id.medicine_search_edit)).setText("二甲双胍");
		ListView suggestions = popup.findViewById(R.id.medicine_suggestion_list);
		// Suggestions load after typing, so the first one is picked only once the list becomes
		// visible.
		AppRunner.waitFor("suggestions", 10000, () -> suggestions.getVisibility() == View.VISIBLE);
		suggestions.performItemClick(null, 0, 0);
		popup.findViewById(R.id.medicine_confirm_button).performClick();
		popup.findViewById(R.id.medicine_done_button).performClick();
		// isRecording is false once the save has finished; the count then rises from 1 to 2.
		AppRunner.waitFor("record saved", 10000, () -> !screen.isRecording);
		assertEquals("记录用药成功！", ShadowToast.getTextOfLatestToast());
		waitBars(screen, "二甲双胍片 2次");

		screen.findViewById(R.id.history_record).performClick();
		((PopupWindow) ReflectionHelpers.getField(screen.recordPopup, "popup")).getContentView()
				.findViewById(R.id.cancel_img).performClick();
		// Made while the popup is being cancelled, this record is only seen through the reload
		// that regaining focus triggers; idle() first runs the pending main-thread work.
		took("1", now() - 30);
		AppRunner.idle();
		screen.onWindowFocusChanged(true);
		waitBars(screen, "二甲双胍片 3次");
	}

	@Test
	public void countLoadsChangeTheShownRowsOnTheUiThreadOnly() throws Exception {
		took("1", now() - 60);
		took("14", now() - 20 * DAY);
		MedicineHistory screen = open(R.id.home_btn_medicine_records);
		waitBars(screen, "二甲双胍片 1次");
		// Two stored type-2 counts (ids 1 and 14) mean the tab-2 load has finished, while tab 1
		// still shows one bar.
		AppRunner.waitFor("month counts saved", 10000,
				() -> DataSupport.where("type=?", "2").find(MedicineCount.class).size() == 2);
		new MedicineCountLoadTask(screen).execute("2").get(); // its background part has run, its result not yet
		assertEquals(1, screen.medicineCounts.size());
		// Running the main looper delivers the task's result, and the shown list grows to two
		// bars.
		AppRunner.idle();
		assertEquals(2, bars(screen).size());
	}
}
