/*
 * Lists blood glucose or blood pressure records newest-last-added first. The constructor flag
 * decides which bean type every item is cast to, so the list must hold only that type. getView
 * reuses rows through the ViewHolder in each view's tag and fills date, type label and value from
 * the record.
 */
package com.elvavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavex.R;
import com.elvavex.bean.BloodGlucose;
import com.elvavex.bean.BloodPressure;
import com.elvavex.util.Logger;

import java.util.List;

public class RecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List items;
	private boolean useGlucose;

	public RecordAdapter(Context context, List items, boolean useGlucose) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		
		// Logs each record at construction, which costs one pass over the list.
		for(int i = 0; i < items.size(); i++) {
			Logger.logDebug("第" + i + "个：" + items.get(i).toString());
		}
		
		this.useGlucose = useGlucose;
	}

	private void bindGlucose(BloodGlucose bloodGlucose, ViewHolder h) {
		// 拆解日期
		String[] dateTokens = bloodGlucose.getDate().split("-");
		// Needs at least three dash-separated parts; the second and third are shown as month-day.
		String month = dateTokens[1];
		String day = dateTokens[2];

		h.dateText.setText(month + "-" + day);

		// 设置血糖类型的文字
		if (bloodGlucose.getType() == 2) {
			h.typeText.setText("空腹血糖");
		} else if (bloodGlucose.getType() == 3) {
			h.typeText.setText("餐后血糖");
		} else {
			h.typeText.setText("无类型");
		}

		// 将血糖值设置进去
		h.valueText.setText("" + bloodGlucose.getValue());
	}

	private void bindPressure(BloodPressure bloodPressure, ViewHolder holder) {
		// 拆解日期
		String[] dateTokens = bloodPressure.getDate().split("-");
		String month = dateTokens[1];
		String day = dateTokens[2];

		// 设置日期
		holder.dateText.setText(month + "-" + day);

		// 设置血压类型的文字
		if (bloodPressure.getType() == 1) {
			holder.typeText.setText("随机血压");
		} else if (bloodPressure.getType() == 2) {
			holder.typeText.setText("清晨血压");
		} else {
			holder.typeText.setText("无类型");
		}

		// 设置高压和低压的值
		int high = (int) bloodPressure.getHigh_value();
		int low = (int) bloodPressure.getLow_value();
		holder.valueText.setText(high + "，" + low);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Reverses the order: with 5 items, position 0 returns index 4.
		return items.get(items.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the display position, not the reversed list index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		// Inflates and caches the TextViews only for a new row; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bloodrecord, null);
			h = new ViewHolder(this);
			h.dateText = (TextView) convertView.findViewById(R.id.recordDate);
			h.typeText = (TextView) convertView.findViewById(R.id.recordType);
			h.valueText = (TextView) convertView.findViewById(R.id.recordValue);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		// get the corresponding object, and bind the object's info to the view
		Object obj = this.getItem(position);
		if (useGlucose) {
			bindGlucose((BloodGlucose) obj, h);
		} else {
			bindPressure((BloodPressure) obj, h);
		}

		return convertView;
	}

}
