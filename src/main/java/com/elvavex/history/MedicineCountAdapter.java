/*
 * Supplies one list row per entry of the activity's medicineCounts, showing the medicine name, the
 * count, and a progress bar scaled to the shared maxCount. Rows are recycled through a
 * MedicineCountViewHolder stored in each row view's tag. getItem returns null and getItemId
 * returns 0, so row content comes only from getView.
 */
package com.elvavex.history;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavex.R;
import com.elvavex.bean.MedicineCount;

class MedicineCountAdapter extends BaseAdapter
{
	final MedicineHistory history;
	
	MedicineCountAdapter(MedicineHistory history)
	{
		this.history = history;
	}

	@Override
	public int getCount()
	{
		return this.history.medicineCounts.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MedicineCountViewHolder holder;
		MedicineCount count;

		// A new row is inflated and its child views are looked up once. A recycled row reuses the
		// holder kept in its tag.
		if(convertView == null)
		{
			convertView = this.history.getLayoutInflater().inflate(R.layout.medicine_count_layout, null);
			holder = new MedicineCountViewHolder(this.history);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.count_bar);
			holder.titleView = (TextView)convertView.findViewById(R.id.count_title);
			holder.countView = (TextView)convertView.findViewById(R.id.count);
			holder.iconView = (ImageView)convertView.findViewById(R.id.count_icon);
			convertView.setTag(holder);
		}
		else
		{
			holder = (MedicineCountViewHolder)convertView.getTag();
		}

		count = (MedicineCount)this.history.medicineCounts.get(position);

		holder.progressBar.setMax(this.history.maxCount);
		holder.titleView.setText(count.getMedicineName());
		holder.countView.setText(count.getCount() + "次");
		// The icon and progress style cycle through the seven entries of levelIconIds and
		// progressDrawableIds, e.g. position 9 uses index 2.
		int index = position % 7;
		holder.iconView.setBackgroundResource(this.history.levelIconIds[index]);
		// Progress is reset to 0 before the drawable swap. This makes the final setProgress a real
		// change even when a recycled row already showed the same count.
		holder.progressBar.setProgress(0);

		Drawable layerDrawable = this.history.getResources().getDrawable(this.history.progressDrawableIds[index]);
		// The new drawable takes the old one's bounds, so it is drawn at the bar's existing size.
		layerDrawable.setBounds(holder.progressBar.getProgressDrawable().getBounds());
		holder.progressBar.setProgressDrawable(layerDrawable);

		holder.progressBar.setProgress(count.getCount());

		return convertView;
	}

}
