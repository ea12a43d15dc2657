/*
 * Exercises the health diary screen: the four phrase popups, the symptom picker that returns a
 * symptom, and submitting. The diary is opened from the home record menu, and the Intent it starts
 * is kept so that openDiary can start more diaries the same way. openDiary waits until PrefsHelper
 * reports the phrase config as downloaded. Phrases are read straight from the popup list's
 * adapter. RecordFlows.unreachable runs steps with the server offline, to check the loading and
 * error toasts.
 */
package com.elvavex.record;

import static com.elvavex.record.RecordFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {
	/**
	 * Intent the home menu started for the diary. It stays null until the first openDiary or the
	 * test sets it, and after that it is reused, so the menu is only walked once per test.
	 */
	private Intent diaryIntent;

	@Before
	public void startBackend() {
		StandInServer.start();
		StandInServer.reset();
	}

	/** Home record menu → 记录日记; the diary screen, once its phrase config is stored. */
	private HealthRecord openDiary() throws Exception {
		// Only the first call goes through the home menu and captures the started Intent.
		if (diaryIntent == null) {
			fromHomeMenu(R.id.record_pop_btn_diary);
			diaryIntent = AppRunner.nextStarted(5000);
		}
		HealthRecord diary = AppRunner.start(diaryIntent);
		// Waits until the phrase config is stored; before that, a phrase button only shows the
		// loading toast.
		AppRunner.waitFor("config", 10000, () -> PrefsHelper.isDownloaded(diary));
		return diary;
	}

	/** Taps a phrase button; the first phrase its popup lists, or null when the popup is closed. */
	private static String firstPhrase(HealthRecord diary, int button, int marker) {
		diary.findViewById(button).performClick();
		View content = diary.popupWindow.getContentView();
		// Tapping the button whose popup is open closes it, so null signals that the popup is
		// closed rather than empty.
		if (!diary.popupWindow.isShowing()) {
			return null;
		}
		assertEquals(View.VISIBLE, content.findViewById(marker).getVisibility());
		ListView list = content.findViewById(R.id.list);
		// Row 0 is built from the adapter and treated as a TextView to read its phrase.
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
	}

	@Test
	public void job36_eachPhraseButtonShowsItsCategoryAndInsertsAtCursor() throws Exception {
		fromHomeMenu(R.id.record_pop_btn_diary);
		diaryIntent = AppRunner.nextStarted(5000);
		// With the server unreachable and no config stored yet, a phrase button only reports that
		// phrases are still loading.
		unreachable(() -> {
			AppRunner.<HealthRecord>start(diaryIntent).findViewById(R.id.diet_btn).performClick();
			assertEquals("常用短语加载中...请稍后再试", toast());
		});
		HealthRecord diary = openDiary();
		assertEquals("早餐喝了小米粥", firstPhrase(diary, R.id.diet_btn, R.id.panel_second));
		assertEquals("心情愉快", firstPhrase(diary, R.id.mood_btn, R.id.panel_third));
		assertEquals("睡眠良好", firstPhrase(diary, R.id.sleep_btn, R.id.panel_fourth));
		assertEquals("散步30分钟", firstPhrase(diary, R.id.sport_btn, R.id.panel_fifth));
		assertEquals(null, firstPhrase(diary, R.id.sport_btn, R.id.panel_fifth)); // same button closes

		diary.contentInput.setText("。");
		// The cursor is set before "。", so the picked phrase is expected in front of it; the popup
		// then closes.
		diary.contentInput.setSelection(0);
		firstPhrase(diary, R.id.diet_btn, R.id.panel_second);
		((ListView) diary.popupWindow.getContentView().findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals("早餐喝了小米粥。", diary.contentInput.getText().toString());
		assertFalse(diary.popupWindow.isShowing());

		// fetched once: a later diary keeps the stored phrases
		diary.getSharedPreferences("CONFIG", 0).edit().putString(PrefsHelper.moodKey, "[\"自定\"]").commit();
		// The stored mood list was replaced with one entry; a later diary showing it proves the
		// config is not downloaded again over it.
		HealthRecord later = openDiary();
		Thread.sleep(500);
		// The sleep and idle give any background fetch a chance to overwrite the stored phrases
		// before the check.
		AppRunner.idle();
		assertEquals("自定", firstPhrase(later, R.id.mood_btn, R.id.panel_third));
	}

	@Test
	public void job36_aCategoryWithoutPhrasesListsNoneOfTheLastOne() throws Exception {
		HealthRecord diary = openDiary();
		// An empty mood entry must give the no-phrases toast and an empty list, not keep the diet
		// phrases shown just before.
		diary.getSharedPreferences("CONFIG", 0).edit().putString(PrefsHelper.moodKey, "").commit();
		assertEquals("早餐喝了小米粥", firstPhrase(diary, R.id.diet_btn, R.id.panel_second));
		diary.findViewById(R.id.mood_btn).performClick();
		assertEquals("无常用语...", toast());
		assertEquals(0, ((ListView) diary.popupWindow.getContentView().findViewById(R.id.list)).getCount());
	}

	@Test
	public void job37_aBodyPartBeforeTheSymptomsAreStoredListsNone() throws Exception {
		SymptomRecord symptoms = AppRunner.start(new Intent(AppRunner.app(), SymptomRecord.class));
		// No symptom data is stored, so the screen asks to go online, and a body part opens with
		// an empty list.
		assertEquals("请联网下载症状...", toast());
		symptoms.findViewById(R.id.head).performClick();
		assertEquals("选择头部部位症状", ((TextView) symptoms.findViewById(R.id.title)).getText().toString());
		assertEquals(0, ((ListView) symptoms.findViewById(R.id.list)).getCount());
	}

	@Test
	public void job37_symptomPickerInsertsSymptomAtCursor() throws Exception {
		HealthRecord diary = openDiary();
		diary.contentInput.setText("今天");
		// The cursor sits after the two characters of 今天, so the symptom is added at the end.
		diary.contentInput.setSelection(2);
		diary.findViewById(R.id.symptom_btn).performClick();
		Intent pick = AppRunner.nextStarted(5000);
		SymptomRecord symptoms = AppRunner.start(pick);
		symptoms.findViewById(R.id.head).performClick();
		assertEquals("选择头部部位症状", ((TextView) symptoms.findViewById(R.id.title)).getText().toString());
		// back2 returns from a symptom list to the body parts, which the chest lookup confirms.
		symptoms.back2(null);
		assertNotNull(symptoms.findViewById(R.id.chest));
		symptoms.findViewById(R.id.chest).performClick();
		symptoms.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		symptoms.findViewById(R.id.abdomen).performClick();
		ListView list = symptoms.findViewById(R.id.list);
		// The abdomen list has 4 entries; picking row 1 finishes the picker with result code 10.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertTrue(symptoms.isFinishing());
		assertEquals(10, shadowOf(symptoms).getResultCode());

		// The picker's result goes back to the diary under the same request Intent; the symptom is
		// inserted at the cursor with 。 added after it.
		shadowOf(diary).receiveResult(pick, 10, shadowOf(symptoms).getResultIntent());
		assertEquals("今天腹痛。", diary.contentInput.getText().toString());
		SymptomRecord again = AppRunner.start(pick);
		// back1 on the body part screen closes the picker.
		again.back1(null);
		assertTrue(again.isFinishing());
	}

	@Test
	public void job38_submitUploadsDiaryAndReturns100() throws Exception {
		HealthRecord diary = openDiary();
		diary.submit(null);
		// Submitting an empty diary only gives the empty-content toast.
		assertEquals("请输入内容", toast());
		((EditText) diary.findViewById(R.id.content_input)).setText("今天精神不错 & 散步");
		unreachable(() -> {
			diary.submit(null);
			// Offline, the submit ends in the error toast, and the diary stays open for another
			// try.
			waitToast("出现异常...请重试");
		});
		diary.submit(null);
		AppRunner.waitFor("closed", 10000, diary::isFinishing);
		assertEquals(100, shadowOf(diary).getResultCode());
		// The text is stored unchanged, including the "&".
		assertEquals("今天精神不错 & 散步", stored("healthRecord").getJSONObject(0).getString("value"));

		// main was set by openMain during the home menu walk; result 100 for the diary request
		// produces the success toast.
		shadowOf(main).receiveResult(diaryIntent, 100, null);
		assertEquals("记录日记成功！", toast());
	}
}
