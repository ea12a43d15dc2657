/*
 * A view that fills itself with one colour and turns horizontal swipes into SwitchListener
 * callbacks. It keeps the x at ACTION_DOWN, and at ACTION_UP the difference to the new x decides
 * the direction: onSwitch(true) for rightward and onSwitch(false) for leftward. A swipe must cover
 * more than 50dp, a threshold computed once on first measure.
 */
package com.elvavex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elvavex.R;

public class SwitchView extends View {

	private SwitchListener listener = null;
	private float downX = 0.0F;
	private float upX = 0.0F;
	private float minDistance = 0.0F;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(getResources().getColor(
				R.color.switch_view_transparent));
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (minDistance == 0F) {
			float density = getResources().getDisplayMetrics().density;
			minDistance = density * 50F;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			Log.e("SwitchView", "down = " + downX);
			break;

		case MotionEvent.ACTION_UP:
			upX = event.getX();
			Log.e("SwitchView", "up = " + upX);
			float distanceX = upX - downX;
			handleSwipe(distanceX);
			break;
		}
		// Returning true for ACTION_DOWN keeps the gesture coming to this view, so ACTION_UP
		// arrives.
		return true;
	}

	private void handleSwipe(float distanceX) {
		Log.e("SwitchView", "dx = " + distanceX);
		// The test is strict, so exactly 50dp is ignored; before the first measure minDistance is
		// 0 and any non-zero swipe passes.
		if (Math.abs(distanceX) > minDistance) {
			boolean toRight = distanceX > 0;
			Log.e("SwitchView", "toRight = " + toRight);
			// The listener field starts null, so setOnSwitchListener must be called before a swipe
			// passes the threshold.
			listener.onSwitch(toRight);
		}
	}

	public void setOnSwitchListener(SwitchListener sl) {
		listener = sl;
	}
}
