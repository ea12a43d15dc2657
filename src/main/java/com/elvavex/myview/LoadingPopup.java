package com.elvavex.myview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavex.R;

public class LoadingPopup {

	public static int DISMISS_MESSAGE = 1000;
	PopupWindow popupWindow;
	private AnimationDrawable loadingAnimation;
	private Activity activity;
	Handler handler;
	private View contentView;
	private TextView messageView;
	TextView dotsView;
	int dotsFrame;

	public LoadingPopup(Activity ac, Handler h) {
		activity = ac;
		handler = h;
		contentView = ac.getLayoutInflater().inflate(R.layout.popup_loading,
				null);
		popupWindow = new PopupWindow(contentView);
		popupWindow.setFocusable(true);
		// -1 is MATCH_PARENT for both width and height.
		popupWindow.setWidth(-1);
		popupWindow.setHeight(-1);
		popupWindow.setAnimationStyle(0);
		// The loading_diamond background must be an AnimationDrawable.
		bindAnimation(contentView);
		bindViews(contentView);
	}

	public LoadingPopup(Activity ac, Handler handler2, int i) {
		this(ac, handler2);
		// i is a color resource id.
		int colorId = ac.getResources().getColor(i);
		contentView.setBackgroundColor(colorId);
	}

	private void bindAnimation(View contentView2) {
		ImageView loading = (ImageView) contentView2
				.findViewById(R.id.loading_diamond);
		loadingAnimation = (AnimationDrawable) loading.getBackground();
	}

	private void bindViews(View contentView2) {
		messageView = (TextView) contentView2
				.findViewById(R.id.loading_message);
		dotsView = (TextView) contentView2.findViewById(R.id.loading_dots);
		// The dots animation starts at construction and reposts itself every 500 ms whether or not
		// the popup is showing.
		handler.postDelayed(new DotsAnimator(this), 500L);
	}

	public void setBackgroundColor(int color) {
		int colorId = activity.getResources().getColor(color);
		contentView.setBackgroundColor(colorId);
	}

	public void show(View view) {
		// Gravity 119 is FILL.
		popupWindow.showAtLocation(view, 119, 0, 0);
		loadingAnimation.start();
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setDismissOnTouch(boolean dismissOnTouch) {
		if (dismissOnTouch) {
			popupWindow.setFocusable(true);
			popupWindow.getContentView().setOnTouchListener(
					new DismissTouchListener(this));
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		loadingAnimation.stop();
		popupWindow.dismiss();
	}

	public void showAsDropDown(View view) {
		// Non-focusable, so touches still reach the anchor's window.
		popupWindow.setFocusable(false);
		popupWindow.showAsDropDown(view);
		loadingAnimation.start();
	}

	public void dismissAndNotify() {
		loadingAnimation.stop();
		popupWindow.dismiss();
		Message m = new Message();
		m.what = DISMISS_MESSAGE;
		// Lets the owner's handler react with DISMISS_MESSAGE.
		handler.sendMessage(m);
	}

}
