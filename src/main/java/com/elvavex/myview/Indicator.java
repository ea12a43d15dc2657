/*
 * Draws a row of translucent outlined dots with a white marker that slides along them. Dots are
 * spaced three radii apart and centred on half the screen width, shifted left by offset.
 * setProgress turns a page index plus a fraction into the marker's distance from the first dot.
 * The radii start at 9 px and become 5 dp on the first measure.
 */
package com.elvavex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.elvavex.R;
import com.elvavex.util.ScreenUtil;

public class Indicator extends View {

	private Paint fillPaint, strokePaint;
	private float progress;
	private float startX ,
			centerY ;
	private float
			dotRadius ,
			indicatorRadius ;
	private int count;
	private int offset;
	private float density;
	private Context context;

	public Indicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		startX=50;
		centerY=20;
		dotRadius=9;
		indicatorRadius=9;
		count = 4;
		this.context=context;
		computeStartX(context);
		initPaints();
	}

	private void initPaints() {
		fillPaint = new Paint();
		strokePaint = new Paint();
		strokePaint.setColor(getResources().getColor(R.color.white_50));
		strokePaint.setStrokeWidth(1);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	private void computeStartX(Context context) {
		// The span of four dots is 9 radii, so half of it is 4.5 radii. onDraw recomputes startX,
		// so this value lasts only until the first draw.
		startX = ScreenUtil.getScreenWidth(context) / 2 - 4.5f * dotRadius;
	}

	public void setProgress(int curticks, float offSet) {
		// Example: with a radius of 10, page 1 with offset 0.5 gives (1+0.5)*10*3 = 45, halfway
		// between the second and third dots at 30 and 60.
		progress = (curticks + offSet) * dotRadius * 3;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With 4 dots, a radius of 10, a screen width of 1080 and an offset of 0, this gives 540 -
		// 3*3*10*0.5 = 495. The dots then sit at 495, 525, 555 and 585, centred on 540.
		startX = ScreenUtil.getScreenWidth(context) / 2 - offset - (count-1)*3*dotRadius*0.5f;
		fillPaint.setColor(getResources().getColor(R.color.white_30));
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(startX + 3 * dotRadius * i, centerY, dotRadius,
					fillPaint);
			canvas.drawCircle(startX + 3 * dotRadius * i, centerY, dotRadius,
					strokePaint);
		}

		fillPaint.setColor(getResources().getColor(R.color.white));
		// The marker is drawn last, so it covers the dot beneath it.
		canvas.drawCircle(startX + progress, centerY, indicatorRadius,
				fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// density stays zero until the first measure, so the radii are set to 5 dp only once; a
		// density of 2 gives 10 px.
		if (density == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			density = dm.density;

			dotRadius = 5 * density;
			indicatorRadius = 5 * density;
		}

	}

	/**
	 * No invalidate is called here, so the new offset shows on the next draw.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setCount(int count) {
		this.count = count;
		startX = ScreenUtil.getScreenWidth(context) / 2 - offset - (count-1)*3*dotRadius*0.5f;
		invalidate();
		
	}

}
