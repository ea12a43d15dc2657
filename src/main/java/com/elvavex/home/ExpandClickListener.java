/*
 * Opens or closes a row's detail area, choosing by its current visibility, and keeps the
 * fragment's expandedPosition in step.
 */
package com.elvavex.home;

import android.view.View;

import com.elvavex.util.ViewHolder;

class ExpandClickListener implements View.OnClickListener{
    final RemindFragment fragment;

    private final ViewHolder holder;
    private final int position;
    ExpandClickListener(RemindFragment fragment , ViewHolder holder,int position){
        this.fragment = fragment;

        this.holder = holder;
        this.position=position;
    }
    @Override
    public void onClick(View v) {
        if (holder.moreView.getVisibility() == View.GONE) {
            // Expanding records this position and redraws the whole list, so bindItem closes
            // whichever row was open before; collapsing just clears the index.
            fragment.expandItem(holder);

            fragment.expandedPosition = position;// 记录当前打开项的索引
            fragment.adapter.notifyDataSetChanged();

        } else {
            fragment.collapseItem(holder);
            fragment.expandedPosition = -1;
        }


    }
}
