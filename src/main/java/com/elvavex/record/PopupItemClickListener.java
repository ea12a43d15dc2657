/*
 * Handles a tap on a popup list row by inserting the phrase at that row's position into the
 * record's content input at the cursor, then closing the popup.
 */
package com.elvavex.record;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final HealthRecord record;

	PopupItemClickListener(HealthRecord record) {
		this.record = record;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes phrases directly, so the list rows must follow the order of
		// phrases.
		record.insertAtCursor(record.contentInput, (String) record.phrases.get(position));
		if (record.popupWindow != null) {
			record.popupWindow.dismiss();
		}
	}
}
