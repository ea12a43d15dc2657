/*
 * Holds one list row's three TextViews so that recycled rows skip findViewById.
 */
package com.elvavex.adapter;

import android.widget.TextView;

class ViewHolder {
	final RecordAdapter adapter;
	TextView dateText;
	TextView typeText;
	TextView valueText;

	ViewHolder(RecordAdapter recordAdapter) {
		this.adapter = recordAdapter;
	}

}
