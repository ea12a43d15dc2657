package com.elvavex.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** One text row per symptom of the chosen body part, in the order of activity.symptoms. */
class SymptomAdapter extends BaseAdapter {
	final SymptomRecord activity;

	SymptomAdapter(SymptomRecord activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.symptoms.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.symptoms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText((String) activity.symptoms.get(position));
		return convertView;
	}
}
