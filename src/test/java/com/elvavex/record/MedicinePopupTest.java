/*
 * Tests the medicine record popup: ticking stored medicines and uploading a count, searching as
 * you type with red highlighting of the match, adding suggestions or new names to a pending grid,
 * and moving ticked pending entries into the selected grid. Medicines are seeded locally through
 * LitePal saves, and the uploads are read back from StandInServer, which each test resets. Grid
 * cells are built fresh from the adapters, so their checked state reflects the adapter data.
 */
package com.elvavex.record;

import static com.elvavex.record.RecordFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.StandInServer;

import com.elvavex.AppRunner;
import com.elvavex.R;
import com.elvavex.bean.MyMedicine;
import com.elvavex.history.MedicineHistory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedicinePopupTest {
	@Before
	public void startBackend() {
		StandInServer.start();
		StandInServer.reset();
	}

	/**
	 * Builds cell i of the grid from its adapter and returns the checkbox inside it.
	 */
	private static CheckBox cell(View p, int grid, int i) {
		GridView g = p.findViewById(grid);
		return g.getAdapter().getView(i, null, g).findViewById(R.id.checkbox_commen);
	}

	/** Types a search and waits for its suggestions; the list. */
	static ListView search(View p, String text) throws InterruptedException {
		((EditText) p.findViewById(R.id.medicine_search_edit)).setText(text);
		ListView list = p.findViewById(R.id.medicine_suggestion_list);
		// Suggestions arrive asynchronously, so this waits until the list becomes visible.
		AppRunner.waitFor("suggestions", 10000, () -> list.getVisibility() == View.VISIBLE);
		return list;
	}

	/**
	 * Alternative entry point: the history screen's history_record button opens the same popup.
	 */
	private static View fromMedicineHistory() throws Exception {
		AppRunner.signIn(PHONE);
		MedicineHistory history = AppRunner.start(new Intent(AppRunner.app(), MedicineHistory.class));
		history.findViewById(R.id.history_record).performClick();
		return popup();
	}

	@Test
	public void job32_publicAndOwnMedicinesTickedAndRecorded() throws Exception {
		String me = AppRunner.signIn(PHONE).getString("id");
		new MyMedicine(1, "二甲双胍片", 1, 1, "0").save();
		new MyMedicine(8, "硝苯地平控释片", 1, 2, "0").save();
		new MyMedicine(1001, "自备药", 1, 3, me).save();
		new MyMedicine(1002, "别人的药", 1, 3, "10009").save();
		View p = fromHomeMenu(R.id.record_pop_btn_medicine);
		// Four rows were saved, but only 3 are listed. The row whose last argument is the other id
		// "10009" is left out, and the signed-in user's own row comes third.
		assertEquals(3, ((GridView) p.findViewById(R.id.medicine_selected_grid)).getAdapter().getCount());
		// Cell labels carry two leading spaces before the name.
		assertEquals("  自备药", cell(p, R.id.medicine_selected_grid, 2).getText().toString());
		for (int i = 0; i < 3; i++) {
			assertFalse(cell(p, R.id.medicine_selected_grid, i).isChecked());
		}
		p.findViewById(R.id.medicine_done_button).performClick();
		// Done with nothing ticked only gives the choose-a-medicine toast.
		assertEquals("请选择用药~", toast());

		cell(p, R.id.medicine_selected_grid, 1).performClick();
		p.findViewById(R.id.medicine_done_button).performClick();
		JSONObject r = first("medicineCount");
		assertEquals(8, r.getInt("id"));
		// Ticking cell 1, which holds mid 8, uploads that id with a count of 1.
		assertEquals(1, r.getInt("count"));
		waitToast("记录用药成功！");
	}

	@Test
	public void job33_searchAsYouTypeShowsMatchInRed() throws Exception {
		View p = fromHomeMenu(R.id.record_pop_btn_medicine);
		p.findViewById(R.id.medicine_add_button).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.medicine_search_panel).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.medicine_list_panel).getVisibility());
		ListView list = search(p, "地平");
		// "地平" gives 3 rows, and the last one offers to add the typed text as a new medicine.
		assertEquals(3, list.getAdapter().getCount());
		TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_search_item);
		Spanned text = (Spanned) row.getText();
		assertEquals("  硝苯地平控释片", text.toString());
		ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		// The first foreground span is red and covers exactly the typed substring.
		assertEquals("地平", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString());
		TextView last = list.getAdapter().getView(2, null, list).findViewById(R.id.tv_search_item);
		assertEquals("  将“地平”列为用药", last.getText().toString());
		// the stand-in answers 22001 to no typed search, so the app's handler is given one
		((MedicineItemClickListener) list.getOnItemClickListener()).owner.parseSearchResult("{\"code\":22001}");
		// A 22001 code is handled with the query-failed toast.
		assertEquals("查询失败...", toast());
	}

	@Test
	public void job34_suggestionAndNewMedicineBecomePending() throws Exception {
		View p = fromHomeMenu(R.id.record_pop_btn_medicine);
		p.findViewById(R.id.medicine_add_button).performClick();
		search(p, "阿司").performItemClick(null, 0, 0);
		assertEquals("  阿司匹林肠溶片", cell(p, R.id.medicine_new_grid, 0).getText().toString());
		// The first suggestion moves into the pending grid already ticked.
		assertTrue(cell(p, R.id.medicine_new_grid, 0).isChecked());

		ListView list = search(p, "维生素C");
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
		GridView pending = p.findViewById(R.id.medicine_new_grid);
		// The last row creates a new medicine; creation is asynchronous, so this waits for a
		// second pending cell.
		AppRunner.waitFor("created", 10000, () -> pending.getAdapter().getCount() == 2);
		assertEquals("  维生素C", cell(p, R.id.medicine_new_grid, 1).getText().toString());
		assertTrue(cell(p, R.id.medicine_new_grid, 1).isChecked());
		// A direct search on the server then finds the new name, showing it was stored there.
		assertTrue(AppRunner.get("https://cd.test.medicine-api.example/api/medicine/search?&keyword=%E7%BB%B4"
				+ "&page=1&token=" + com.elvavex.util.SessionPrefs.getToken(AppRunner.app())).contains("维生素C"));
	}

	@Test
	public void job35_confirmMovesTickedPendingToTopAndStoresThem() throws Exception {
		View p = fromMedicineHistory();
		p.findViewById(R.id.medicine_add_button).performClick();
		p.findViewById(R.id.medicine_confirm_button).performClick();
		// Confirming with nothing ticked gives the tick-to-add toast.
		assertEquals("请勾选要添加药品", toast());
		search(p, "阿司").performItemClick(null, 0, 0);
		search(p, "二甲").performItemClick(null, 0, 0);
		cell(p, R.id.medicine_new_grid, 1).performClick(); // untick 二甲双胍片
		p.findViewById(R.id.medicine_confirm_button).performClick();

		assertEquals(View.VISIBLE, p.findViewById(R.id.medicine_list_panel).getVisibility());
		assertEquals("  阿司匹林肠溶片", cell(p, R.id.medicine_selected_grid, 0).getText().toString());
		assertTrue(cell(p, R.id.medicine_selected_grid, 0).isChecked());
		assertEquals(1, DataSupport.where("mid=?", "14").find(MyMedicine.class).size());
		// Only the ticked pending entry, mid 14, is saved locally; the unticked mid 1 is not
		// stored.
		assertEquals(0, DataSupport.where("mid=?", "1").find(MyMedicine.class).size());
		p.findViewById(R.id.medicine_add_button).performClick();
		// Clearing the toast history makes sure the next assertion reads a new toast and not the
		// earlier identical one.
		ShadowToast.reset();
		p.findViewById(R.id.medicine_confirm_button).performClick(); // nothing picked since 添加
		assertEquals("请勾选要添加药品", toast());
		assertEquals(View.VISIBLE, p.findViewById(R.id.medicine_search_panel).getVisibility());
		// With nothing picked since adding, the search panel stays open and the confirm button
		// stays unselected.
		assertFalse(p.findViewById(R.id.medicine_confirm_button).isSelected());
		p.findViewById(R.id.medicine_cancel_search).performClick();
		// Cancelling the search goes back to the list panel.
		assertEquals(View.VISIBLE, p.findViewById(R.id.medicine_list_panel).getVisibility());

		p.findViewById(R.id.medicine_done_button).performClick();
		// The moved entry is still ticked, so Done uploads id 14.
		assertEquals(14, first("medicineCount").getInt("id"));
		waitToast("记录用药成功！");
	}
}
