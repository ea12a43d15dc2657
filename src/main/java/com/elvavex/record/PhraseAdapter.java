package com.elvavex.record;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** One text row per common phrase, in the order of record.phrases. */
class PhraseAdapter extends BaseAdapter {
	final HealthRecord record;

	PhraseAdapter(HealthRecord record) {
		this.record = record;
	}

	@Override
	public int getCount() {
		return record.phrases.size();
	}

	@Override
	public Object getItem(int position) {
		return record.phrases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = record.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText((String) record.phrases.get(position));
		return convertView;
	}
}
