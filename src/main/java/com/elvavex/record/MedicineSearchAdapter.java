/*
 * Adapter for the medicine search results held in the popup's searchResults list. Each row shows
 * the name in black, indented by two spaces. When the search field holds non-blank text, the last
 * place that text occurs in the name is coloured red.
 */
package com.elvavex.record;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavex.R;
import com.elvavex.bean.MyMedicine;

class MedicineSearchAdapter extends BaseAdapter {
	final MedicinePopup owner;

	MedicineSearchAdapter(final MedicinePopup owner) {
		this.owner = owner;
	}

	public int getCount() {
		return owner.searchResults.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		convertView = owner.activity.getLayoutInflater().inflate(
				R.layout.medicine_popup_search_list_item, null);
		TextView localTextView = (TextView) convertView
				.findViewById(R.id.tv_search_item);
		localTextView.setTextColor(owner.activity.getResources().getColor(
				R.color.all_black));
		String name = "  "
				+ ((MyMedicine) owner.searchResults.get(position)).getName();
		// The keyword is trimmed, so a search made only of spaces shows plain names.
		String keyword = owner.searchEdit.getText().toString().trim();
		if (!keyword.equals("")) {
			// highlight the last occurrence of the search text in red
			int i = name.lastIndexOf(keyword);
			Spannable highlighted = new SpannableString(name);
			// Example: keyword "ab" in "  ab-ab" gives i = 5 and j = 2, so characters 5 to 7 turn
			// red; a name without the keyword is shown unstyled.
			if (i != -1) {
				int j = keyword.length();
				ForegroundColorSpan localForegroundColorSpan = new ForegroundColorSpan(
						Color.RED);
				if (i + j <= name.length())
					highlighted
							.setSpan(localForegroundColorSpan, i, i + j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			localTextView.setText(highlighted);
		} else {
			localTextView.setText(name);
		}
		return convertView;
	}
}
