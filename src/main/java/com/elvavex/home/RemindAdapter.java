/*
 * Feeds the fragment's reminds list to the ListView and hands view lookup and binding back to the
 * fragment.
 */
package com.elvavex.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvavex.R;
import com.elvavex.util.ViewHolder;

class RemindAdapter extends BaseAdapter {
	final RemindFragment fragment;

	RemindAdapter(RemindFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// The count follows the fragment's list directly, so any change to that list must be
		// followed by notifyDataSetChanged.
		return fragment.reminds.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled row keeps its ViewHolder in the tag; a new one inflates item_remind and builds a
	 * holder. Either way bindItem resets every field, since a reused row still shows its previous
	 * item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = fragment.getActivity().getLayoutInflater()
					.inflate(R.layout.item_remind, null);
			holder = fragment.createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		fragment.bindItem(holder, position);
		return convertView;
	}
}
