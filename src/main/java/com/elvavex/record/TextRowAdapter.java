/*
 * Feeds a ListView from a list of Strings kept by reference, so every count and row reads the
 * list's current contents.
 */
package com.elvavex.record;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** One text row per item of a list the activity keeps, in its order. */
class TextRowAdapter extends BaseAdapter {
	final Activity activity;
	final List rows;

	TextRowAdapter(Activity activity, List rows) {
		this.activity = activity;
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; new ones come from the platform's simple_list_item_1, whose
		// root is the TextView cast below.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText((String) rows.get(position));
		return convertView;
	}
}
