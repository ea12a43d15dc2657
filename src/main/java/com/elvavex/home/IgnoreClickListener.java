/*
 * Marks a reminder as ignored (status 2) from the row's second button, unless it is already on
 * time (status 1), in which case only a toast appears.
 */
package com.elvavex.home;

import android.view.View;

import com.elvavex.bean.DailyRemind;
import com.elvavex.util.ToastHelper;
import com.elvavex.util.ViewHolder;

class IgnoreClickListener implements View.OnClickListener{
    final RemindFragment fragment;
    private final DailyRemind remind;

    private final ViewHolder holder;
	private final int position;


    IgnoreClickListener(RemindFragment fragment , DailyRemind remind,ViewHolder holder,int position){

        this.fragment = fragment;
        this.remind = remind;
        this.holder = holder;
        this.position = position;

    }
    @Override
    public void onClick(View v) {
        if (remind.getRemindStatus() == 1) {// 如果已按时
            ToastHelper.getInstance().showToast("不可点击");
        } else {
            // The row is collapsed and the open index cleared first, because changeRemindStatus
            // redraws the list and bindItem would otherwise reopen this position.
            fragment.collapseItem(holder);
            fragment.expandedPosition = -1;
            fragment.changeRemindStatus(remind, position, 2);
        }

    }
}
