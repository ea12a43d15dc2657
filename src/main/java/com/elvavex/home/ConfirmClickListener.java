/*
 * Handles the confirm button of a reminder row. A reminder already marked on time (status 1) only
 * gets a toast; any other status opens the matching record page for it.
 */
package com.elvavex.home;

import android.view.View;

import com.elvavex.bean.DailyRemind;
import com.elvavex.util.ToastHelper;
import com.elvavex.util.ViewHolder;

class ConfirmClickListener implements View.OnClickListener {
	final RemindFragment fragment;

	private final DailyRemind remind;

	private final ViewHolder holder;
	private final int position;

	ConfirmClickListener(RemindFragment fragment, DailyRemind remind,
			ViewHolder holder, int position) {
		this.fragment = fragment;
		this.remind = remind;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (remind.getRemindStatus() == 1) {// 如果已按时
			ToastHelper.getInstance().showToast("不可点击");
		} else {// 未按时／已忽略
			
			// The pending fields must be set before openRecordPage, because type 99 confirms at
			// once and the popup results later confirm through the same fields.
			fragment.pendingHolder = holder;
			fragment.pendingRemind=remind;
			fragment.pendingPosition=position;
			fragment.openRecordPage(remind);
		}

	}
}
