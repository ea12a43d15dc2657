/*
 * Supplies list rows from the records held by a HealthHistory, in reverse order, so the last
 * record in the list fills the first row. Each row is inflated once, and its child views are kept
 * in a ViewHolder stored as the row's tag. HealthHistory.updateArrows styles the row and divider
 * for its position, and HealthHistory.bindItem fills the text.
 */
package com.elvavex.history;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvavex.R;
import com.elvavex.bean.HealthData;

class HistoryAdapter extends BaseAdapter {

    final HealthHistory history;

    HistoryAdapter(HealthHistory history) {
        this.history = history;
    }

    @Override
    public int getCount() {
        return history.records.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Recycled rows take the else
        // branch and reuse the cached holder instead of calling findViewById again.
        if (convertView == null) {
            convertView = history.getLayoutInflater().inflate(R.layout.item_list_history, null);
            holder = new ViewHolder(history);
            holder.row = convertView.findViewById(R.id.item_list_history_group);
            holder.divider = convertView.findViewById(R.id.item_list_history_divider);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_list_history_time);
            holder.valueText = (TextView) convertView.findViewById(R.id.item_list_history_value);
            holder.statusText = (TextView) convertView.findViewById(R.id.item_list_history_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        history.updateArrows(position, holder.row, holder.divider);

        // Positions map to indices from the end: with 5 records, position 0 reads index 4 and
        // position 4 reads index 0.
        final HealthData valueBean = (HealthData) history.records
                .get((history.records.size() - 1) - position);
        history.bindItem(holder, valueBean);

        return convertView;
    }
}
