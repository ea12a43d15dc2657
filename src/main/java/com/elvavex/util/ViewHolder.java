/*
 * Bundles the thirteen views of one reminder row, set in a single constructor call; the fields are
 * public and mutable, so callers read and reassign them directly.
 */
package com.elvavex.util;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one reminder row (item_remind), kept as the row's tag. remindImageView is the
 * reminder-type icon (iv_remind); arrowView is the expand arrow (iv_unfold).
 */
public class ViewHolder {
	public View moreView;
	public TextView dividerView;
	public ImageView remindImageView;
	public TextView timeView;
	public TextView contentView;
	public TextView remarkView;
	public ImageView bellView;
	public ImageView stateView;
	public ImageView arrowView;
	public Button unfoldButton;
	public Button okButton;
	public Button cancelButton;
	public TextView lineView;

	/**
	 * Arguments go in field order; five TextViews, four ImageViews and three Buttons share types,
	 * so swapping two of the same type still compiles but binds the wrong view.
	 */
	public ViewHolder(View moreView, TextView dividerView, ImageView remindImageView,
			TextView timeView, TextView contentView, TextView remarkView, ImageView bellView,
			ImageView stateView, ImageView arrowView, Button unfoldButton, Button okButton,
			Button cancelButton, TextView lineView) {
		this.moreView = moreView;
		this.dividerView = dividerView;
		this.remindImageView = remindImageView;
		this.timeView = timeView;
		this.contentView = contentView;
		this.remarkView = remarkView;
		this.bellView = bellView;
		this.stateView = stateView;
		this.arrowView = arrowView;
		this.unfoldButton = unfoldButton;
		this.okButton = okButton;
		this.cancelButton = cancelButton;
		this.lineView = lineView;
	}
}
