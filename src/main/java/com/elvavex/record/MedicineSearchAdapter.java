package com.elvavex.record;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavex.R;
import com.elvavex.bean.MyMedicine;

class MedicineSearchAdapter extends BaseAdapter {
	final MedicinePopup activity;

	MedicineSearchAdapter(final MedicinePopup activity) {
		this.activity = activity;
	}

	public int getCount() {
		return activity.searchResults.size();
	}

	public Object getItem(int paramInt) {
		return null;
	}

	public long getItemId(int paramInt) {
		return 0L;
	}

	public View getView(final int position, View paramView,
			ViewGroup paramViewGroup) {
		paramView = activity.activity.getLayoutInflater().inflate(
				R.layout.medicine_popup_search_list_item, null);
		TextView localTextView = (TextView) paramView
				.findViewById(R.id.tv_search_item);
		localTextView.setTextColor(activity.activity.getResources().getColor(
				R.color.all_black));
		String str1 = "  "
				+ ((MyMedicine) activity.searchResults.get(position)).getName();
		String str2 = activity.searchEdit.getText().toString().trim();
		if (!str2.equals("")) {
			// highlight the last occurrence of the search text in red
			int i = str1.lastIndexOf(str2);
			Spannable localObject = new SpannableString(str1);
			if (i != -1) {
				int j = str2.length();
				ForegroundColorSpan localForegroundColorSpan = new ForegroundColorSpan(
						-65536);
				if (i + j <= str1.length())
					((Spannable) localObject)
							.setSpan(localForegroundColorSpan, i, i + j, 33);
			}
			localTextView.setText((CharSequence) localObject);
		} else {
			localTextView.setText(str1);
		}
		return paramView;
	}
}
