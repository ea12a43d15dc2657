/*
 * Shows a full-screen popup over an Activity with a frame-animated image, a message line and
 * cycling dots. The constructor inflates the layout and binds the views. show or showAsDropDown
 * displays the popup and starts the animation, and dismiss stops it. DismissTouchListener and
 * DotsAnimator work through the package-private popupWindow, handler, dotsView and dotsFrame.
 * dismissAndNotify also reports the dismissal to the handler given at construction.
 */
package com.elvavex.myview;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvavex.R;

public class LoadingPopup {

	/**
	 * The what value of the Message sent by dismissAndNotify, so receivers can compare msg.what
	 * against it.
	 */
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
		// The handler must be assigned before bindViews runs, because bindViews posts the dots
		// animator to it.
		handler = h;
		contentView = ac.getLayoutInflater().inflate(R.layout.popup_loading,
				null);
		popupWindow = new PopupWindow(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A style of 0 shows and hides the window without animation.
		popupWindow.setAnimationStyle(0);
		bindAnimation(contentView);
		bindViews(contentView);
	}

	public LoadingPopup(Activity ac, Handler handler, int colorRes) {
		this(ac, handler);
		int color = ac.getResources().getColor(colorRes);
		contentView.setBackgroundColor(color);
	}

	private void bindAnimation(View root) {
		ImageView loading = (ImageView) root
				.findViewById(R.id.loading_diamond);
		// The ImageView's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		loadingAnimation = (AnimationDrawable) loading.getBackground();
	}

	private void bindViews(View root) {
		messageView = (TextView) root
				.findViewById(R.id.loading_message);
		dotsView = (TextView) root.findViewById(R.id.loading_dots);
		// The dot cycle starts here at construction, not at show, and dismiss does not cancel it.
		handler.postDelayed(new DotsAnimator(this), 500L);
	}

	/**
	 * Takes a colour resource id and resolves it, not a packed colour value.
	 */
	public void setBackgroundColor(int colorRes) {
		int color = activity.getResources().getColor(colorRes);
		contentView.setBackgroundColor(color);
	}

	public void show(View view) {
		popupWindow.showAtLocation(view, Gravity.FILL, 0, 0);
		loadingAnimation.start();
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setDismissOnTouch(boolean dismissOnTouch) {
		// Passing false leaves any listener already set in place.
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
		// Made non-focusable so the window behind keeps key focus while the drop-down shows.
		popupWindow.setFocusable(false);
		popupWindow.showAsDropDown(view);
		loadingAnimation.start();
	}

	public void dismissAndNotify() {
		loadingAnimation.stop();
		popupWindow.dismiss();
		Message m = new Message();
		m.what = DISMISS_MESSAGE;
		handler.sendMessage(m);
	}

}
