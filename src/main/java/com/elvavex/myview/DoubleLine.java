/*
 * Draws a two-series line chart, one high and one low value per column, on a fixed vertical scale,
 * with two horizontal threshold lines the user can drag. It also counts the records at or above
 * and below each threshold, and shows a callout for the column under the finger. Callers store
 * data with the setters and then call refresh, because the setters never redraw. Each onDraw
 * recomputes scale, positions and point lists in a fixed order before painting. Touch handling
 * only changes the limit, drag and cursor fields and invalidates, so all drawing comes from that
 * shared state.
 */
package com.elvavex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvavex.R;
import com.elvavex.model.Point;
import com.elvavex.model.PointF;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DoubleLine extends View {
	/**
	 * Each entry is a Point: the first series is high, the second low. (0, 0) means no
	 * record for that day.
	 */
	private ArrayList data = new ArrayList();
	/**
	 * Value drawn at y = topPadding, the top of the plot area. Together with valueCount it fixes
	 * the scale to run from 20 at the baseline up to 200.
	 */
	private float maxValue = 200f;
	/**
	 * Value whose y position is topLimit, set by buildYPositions on every draw. valueToY pins
	 * larger values to topLimit.
	 */
	private float topValue;
	/**
	 * Value at the baseline: maxValue - (valueCount - 1) = 200 - 180 = 20. valueToY pins smaller
	 * values to the baseline.
	 */
	private float minValue;
	/**
	 * Plot height divided by 180 value steps, refreshed by buildYPositions on every draw. The
	 * threshold and count drawers read it afterwards.
	 */
	private float pixelsPerUnit;

	/**
	 * Threshold on the first series. A drag keeps it a whole number from 100 to 200.
	 */
	private float upperLimit = 140f;
	/**
	 * Threshold on the second series. A drag keeps it a whole number from 20 to 150.
	 */
	private float lowerLimit = 90f;
	/**
	 * Smallest y a point can take: 4dp below the top edge of the view.
	 */
	private int topLimit;

	/**
	 * Number of columns. Column width divides by xCount - 1, and data and xLabels are read at
	 * indices 0 to xCount - 1.
	 */
	private int xCount = 7;
	/**
	 * 181 values span 180 steps, so the plot covers 20 to 200 and grid labels fall every 30.
	 */
	private int valueCount = 181;

	/**
	 * Screen positions of the first-series points, one per column and in the same order as data.
	 * computePoints rebuilds this list, and the same-index entry in secondPoints holds the second
	 * series.
	 */
	private ArrayList firstPoints = new ArrayList();
	private ArrayList secondPoints = new ArrayList();
	/**
	 * Column captions. Markers split each one on "-" and use the first two parts, so every entry
	 * needs that shape.
	 */
	private ArrayList xLabels = new ArrayList();

	private int viewWidth;
	private int viewHeight;
	/**
	 * All four paddings are 0 until the first onMeasure sets them to 40dp.
	 */
	private int leftPadding;
	private int rightPadding;
	private int topPadding;
	private int bottomPadding;

	/**
	 * Set by ACTION_DOWN near a threshold line inside the right strip, and cleared on UP or
	 * CANCEL. Both flags can be set at once when the two lines lie close together.
	 */
	private boolean draggingUpper = false;
	private boolean draggingLower = false;
	/**
	 * True only between an ACTION_DOWN in the plot area and the next UP or CANCEL. drawCursor
	 * draws nothing without it.
	 */
	private boolean scrubbing = false;
	/**
	 * Display density. The value 0 tells onMeasure that the paddings have not been set up yet.
	 */
	private float density;
	/**
	 * Last touch x in the plot area. drawCursor uses it to pick the nearest column.
	 */
	private float touchX = 0f;

	/**
	 * Seeds seven empty points and seven captions, so the default xCount of 7 can be drawn before
	 * setData or setXTick is called.
	 */
	@SuppressWarnings("unchecked")
	public DoubleLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < xCount; i++) {
			Point point = new Point(0, 0);
			data.add(point);
		}
		xLabels.add("01-01");
		xLabels.add("01-02");
		xLabels.add("01-03");
		xLabels.add("01-04");
		xLabels.add("01-05");
		xLabels.add("01-06");
		xLabels.add("01-07");

	}

	/**
	 * Only schedules a redraw. The setters never invalidate, so callers must call this after
	 * changing data, column count or captions.
	 */
	public void refresh() {
		this.invalidate();
	}

	/**
	 * The order matters. buildYPositions must run before computePoints, because it sets
	 * pixelsPerUnit, topLimit, topValue and minValue, which valueToY reads. computePoints must run
	 * before the drawers that read firstPoints and secondPoints. Later calls paint over earlier
	 * ones, so the handles and the cursor callout end up on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = getWidth();
		viewHeight = getHeight();
		canvas.drawColor(this.getResources().getColor(R.color.chart_bg_color));

		List xPointList = buildXPositions();
		List yPointList = buildYPositions();
		computePoints(xPointList);
		drawAxes(canvas);
		drawConnectingLines(canvas);
		drawPointDots(canvas);
		drawXLabels(canvas, xPointList);
		drawYLabels(canvas, yPointList);
		drawThresholdLines(canvas);
		drawThresholdCircles(canvas);
		drawCounts(canvas);
		drawThresholdHandles(canvas);
		drawCursor(canvas);
	}

	/**
	 * Reads density once and makes every padding 40dp. At density 2 each padding is 80px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (density == 0) {
			density = getResources().getDisplayMetrics().density;
			leftPadding = bottomPadding = topPadding = rightPadding = (int) (40 * density);
		}
	}

	/**
	 * Rebuilds the scale from the current height rather than from the field, so it works from the
	 * latest layout. The 150 and 100 positions bound the drags. Returning true claims the gesture,
	 * so MOVE and UP events keep arriving.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pixelsPerUnit = (viewHeight - bottomPadding - topPadding) * 1.0f / (valueCount - 1);
		float upperPos = topPadding + (maxValue - upperLimit) * pixelsPerUnit;
		float lowerPos = topPadding + (maxValue - lowerLimit) * pixelsPerUnit;
		float onehundredPos = topPadding + (maxValue - 100f) * pixelsPerUnit;
		float onefiftyPos = topPadding + (maxValue - 150f) * pixelsPerUnit;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Presses in the right padding strip grab a threshold. The band is rightPadding/2
			// pixels either side of the line, using integer division; for example, 40px either
			// side when the padding is 80px.
			if (event.getX() > viewWidth - rightPadding) {
				if (event.getY() > upperPos - rightPadding / 2 && event.getY() < upperPos + rightPadding / 2)
					draggingUpper = true;
				if (event.getY() > lowerPos - rightPadding / 2 && event.getY() < lowerPos + rightPadding / 2)
					draggingLower = true;
			} else if (event.getX() > leftPadding) {
				scrubbing = true;
				touchX = event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ending or cancelling the gesture hides both handles and the cursor on the redraw.
			draggingUpper = false;
			draggingLower = false;
			scrubbing = false;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags are only followed while the finger stays in the right strip. The y ranges
			// limit the upper threshold to values from 200 down to 100, and the lower one to
			// values from 150 down to 20.
			if (event.getX() > viewWidth - rightPadding) {
				if (draggingUpper && event.getY() >= topPadding && event.getY() <= onehundredPos) {
					// Inverts valueToY. For example, with topPadding 80 and 3.556px per unit, y =
					// 293 gives 200 - 213/3.556 ≈ 140.1, which rounds to 140.
					float value = maxValue - ((event.getY() - topPadding) / pixelsPerUnit);
					// Rounds to a whole value, so limits are always integers. ASCII digits, so it parses back.
					upperLimit = Float.valueOf(new DecimalFormat("##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value));
					invalidate();
				}
				if (draggingLower && event.getY() <= viewHeight - bottomPadding && event.getY() >= onefiftyPos) {
					float value = maxValue - ((event.getY() - topPadding) / pixelsPerUnit);
					lowerLimit = Float.valueOf(new DecimalFormat("##0", DecimalFormatSymbols.getInstance(Locale.US)).format(value));
					invalidate();
				}
			} else if (event.getX() > leftPadding) {
				// Updates the cursor position even without a prior scrub start, but drawCursor
				// shows it only while scrubbing is true.
				touchX = event.getX();
				invalidate();
			}
			break;
		}
		return true;
	}

	/**
	 * Keeps the caller's list itself, not a copy. It must hold Point entries and at least xCount
	 * of them, because computePoints and drawCounts index up to xCount - 1.
	 */
	public void setData(ArrayList data) {
		this.data = data;
	}

	/**
	 * Does not resize data or xLabels; both must already have at least num entries. num must be at
	 * least 2, or the column width divides by zero.
	 */
	public void setNumberOfX(int num) {
		xCount = num;
	}

	/**
	 * Copies the captions into the view's own list, so later changes to the argument do not reach
	 * the chart.
	 */
	public void setXTick(ArrayList labels) {
		xLabels.clear();
		xLabels.addAll(labels);
	}

	private void drawAxes(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(getResources().getColor(R.color.chart_axis_color));

		// Edge lines are centred on y = 0 and y = viewHeight, so about half of each 4px stroke
		// falls outside the view.
		canvas.drawLine(0, 0, viewWidth, 0, paint);
		canvas.drawLine(0, viewHeight, viewWidth, viewHeight, paint);

		paint.setStrokeWidth(2);
		// The baseline at the bottom of the plot area, where value 20 sits.
		canvas.drawLine(0, viewHeight - bottomPadding, viewWidth, viewHeight - bottomPadding, paint);
	}

	private void drawConnectingLines(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((int) (2 * density));

		paint.setColor(getResources().getColor(R.color.chart_point_sys));
		// A segment is drawn only when both of its ends have a record. A column with no record
		// leaves a gap on each side of it.
		for (int i = 0; i < firstPoints.size() - 1; i++) {
			PointF onePoint = (PointF) firstPoints.get(i);
			PointF twoPoint = (PointF) firstPoints.get(i + 1);

			if (onePoint.yPos != -1 && twoPoint.yPos != -1) {
				canvas.drawLine(onePoint.xPos, onePoint.yPos, twoPoint.xPos, twoPoint.yPos, paint);
			}
		}

		paint.setColor(getResources().getColor(R.color.chart_point_dia));
		for (int i = 0; i < secondPoints.size() - 1; i++) {
			PointF onePoint = (PointF) secondPoints.get(i);
			PointF twoPoint = (PointF) secondPoints.get(i + 1);

			if (onePoint.yPos != -1 && twoPoint.yPos != -1) {
				canvas.drawLine(onePoint.xPos, onePoint.yPos, twoPoint.xPos, twoPoint.yPos, paint);
			}
		}
	}

	private void drawPointDots(Canvas canvas) {
		// With seven or fewer columns, each point is a ring: a 4dp dot in the series colour,
		// covered by a 3dp dot in the background colour, leaving a 1dp outline.
		if (xCount <= 7) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.chart_point_sys));

			Paint backpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			backpaint.setStyle(Paint.Style.FILL);
			backpaint.setColor(getResources().getColor(R.color.chart_bg_color));

			int cr = 0;
			int cbr = 0;

			cr = (int) (4 * density);
			cbr = (int) (3 * density);

			for (int i = 0; i < firstPoints.size(); i++) {
				PointF onePoint = (PointF) firstPoints.get(i);
				if (onePoint.yPos != -1) {
					canvas.drawCircle(onePoint.xPos, onePoint.yPos, cr, paint);
					canvas.drawCircle(onePoint.xPos, onePoint.yPos, cbr, backpaint);
				}
			}

			paint.setColor(getResources().getColor(R.color.chart_point_dia));

			for (int i = 0; i < secondPoints.size(); i++) {
				PointF onePoint = (PointF) secondPoints.get(i);
				if (onePoint.yPos != -1) {
					canvas.drawCircle(onePoint.xPos, onePoint.yPos, cr, paint);
					canvas.drawCircle(onePoint.xPos, onePoint.yPos, cbr, backpaint);
				}
			}

		} else {
			drawDenseDots(canvas);
		}
	}

	/**
	 * For denser columns, points become plain 1.5dp dots with no ring.
	 */
	private void drawDenseDots(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.chart_point_sys));

		int cr = 0;

		// The cast truncates the radius; at density 1.5 it becomes 2px.
		cr = (int) (1.5 * density);

		for (int i = 0; i < firstPoints.size(); i++) {
			PointF onePoint = (PointF) firstPoints.get(i);
			if (onePoint.yPos != -1) {
				canvas.drawCircle(onePoint.xPos, onePoint.yPos, cr, paint);
			}
		}

		paint.setColor(getResources().getColor(R.color.chart_point_dia));

		for (int i = 0; i < secondPoints.size(); i++) {
			PointF onePoint = (PointF) secondPoints.get(i);
			if (onePoint.yPos != -1) {
				canvas.drawCircle(onePoint.xPos, onePoint.yPos, cr, paint);
			}
		}
	}

	/**
	 * Spreads the columns evenly from leftPadding to viewWidth - rightPadding. For example, with
	 * width 1080, padding 80 and 7 columns, they sit about 153.3px apart at 80, 233.3 and so on up
	 * to 1000.
	 */
	private List buildXPositions() {
		float columnWidth = (viewWidth - leftPadding - rightPadding) * 1.0f / (xCount - 1);
		List labelList = new ArrayList();

		for (int i = 0; i < xCount; i++) {
			PointF labelPoint = new PointF();

			labelPoint.yPos = viewHeight - bottomPadding;
			labelPoint.xPos = leftPadding + (i * columnWidth);
			labelList.add(labelPoint);
		}
		return labelList;
	}

	/**
	 * Also sets the scale fields that valueToY depends on. Grid rows are 30 values apart, from 20
	 * at the baseline (i = 0) up to 200 at topPadding (i = 6).
	 */
	private List buildYPositions() {
		pixelsPerUnit = (viewHeight - bottomPadding - topPadding) * 1.0f / (valueCount - 1);
		List labelList = new ArrayList();

		for (int i = 0; i < 7; i++) {
			PointF labelPoint = new PointF();
			labelPoint.xPos = leftPadding;
			labelPoint.yPos = viewHeight - bottomPadding - (pixelsPerUnit * i * 30);
			labelList.add(labelPoint);
		}

		topLimit = (int) (4 * density);

		// With padding 80, topLimit 8 and 3.556px per unit, topValue is 200 + 72/3.556 ≈ 220.2.
		topValue = maxValue + (topPadding - topLimit) / pixelsPerUnit;
		minValue = maxValue - (valueCount - 1);

		return labelList;
	}

	private void drawXLabels(Canvas canvas, List points) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.chart_label_color));
		paint.setTextSize((int) getResources().getDimension(R.dimen.chart_label_text_size));

		int offset = (int) (18 * density);
		// The caption row sits two thirds of bottomPadding below the baseline, less 2dp. With
		// padding 80 at density 2, that is 26*2 - 4 = 48px below it.
		float ypos = ((PointF) points.get(0)).yPos + ((bottomPadding / 3) * 2) - ((int) (2 * density));

		// Only 7, 31 and 121 columns get captions. The others show none. With 31 columns, every
		// fifth one is captioned, giving indices 0 to 30 and 7 captions. With 121 columns, every
		// twentieth one and the last are captioned.
		switch (xCount) {
		case 7:
			for (int i = 0; i < xCount; i++) {
				canvas.drawText(((String) xLabels.get(i)), ((PointF) points.get(i)).xPos - offset, ypos, paint);
			}
			break;
		case 31:
			for (int i = 0; i < xCount; i++) {
				if (i % 5 == 0)
					canvas.drawText(((String) xLabels.get(i)), ((PointF) points.get(i)).xPos - offset, ypos, paint);
			}
			break;
		case 121:
			for (int i = 0; i < xCount; i++) {
				if (i % 20 == 0 || i == xCount - 1)
					canvas.drawText(((String) xLabels.get(i)), ((PointF) points.get(i)).xPos - offset, ypos, paint);
			}
			break;
		}
	}

	private void drawYLabels(Canvas canvas, List points) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.chart_label_color));
		paint.setTextSize((int) getResources().getDimension(R.dimen.chart_axis_text_size));

		int offset = leftPadding / 4;
		// Row 0 (value 20) is skipped, so the labels read 50, 80, 110, 140, 170 and 200.
		// Three-digit labels move 10px left, so their digits end near the shorter labels.
		for (int i = 1; i < 7; i++) {
			int num = i * 30 + 20;
			int shift = (num >= 100 ? -10 : 0);
			canvas.drawText((num + ""), offset + shift, ((PointF) points.get(i)).yPos + 10, paint);
		}
	}

	private void drawThresholdLines(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.chart_threshold_color));
		paint.setStrokeWidth(2);
		// The dash pattern is 10px on and 10px off, starting one pixel into the pattern.
		paint.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1));

		// Uses the same value-to-y formula as valueToY, but without clamping. The limits stay
		// inside the drag ranges, which already lie within the plot.
		int upperYLevel = (int) (topPadding + (maxValue - upperLimit) * pixelsPerUnit);

		Path path = new Path();
		path.moveTo(0, upperYLevel);
		path.lineTo(viewWidth - rightPadding / 2, upperYLevel);
		canvas.drawPath(path, paint);

		int lowerYLevel = (int) (topPadding + (maxValue - lowerLimit) * pixelsPerUnit);
		path.moveTo(0, lowerYLevel);
		path.lineTo(viewWidth - rightPadding / 2, lowerYLevel);
		canvas.drawPath(path, paint);
	}

	private void drawThresholdCircles(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.chart_threshold_cr));

		// With equal paddings, this is the middle of the right strip, where onTouchEvent accepts
		// presses.
		int centerX = viewWidth - leftPadding + rightPadding / 2;

		int upperYLevel = (int) (topPadding + (maxValue - upperLimit) * pixelsPerUnit);
		int lowerYLevel = (int) (topPadding + (maxValue - lowerLimit) * pixelsPerUnit);
		// Three stacked fills make a ringed knob. With padding 80, the radii are 26, 23 and 18px.
		int radius = topPadding / 3;
		canvas.drawCircle(centerX, upperYLevel, radius, paint);
		canvas.drawCircle(centerX, lowerYLevel, radius, paint);

		radius -= 3;
		paint.setColor(getResources().getColor(R.color.chart_threshold_c_center));
		canvas.drawCircle(centerX, upperYLevel, radius, paint);
		canvas.drawCircle(centerX, lowerYLevel, radius, paint);

		radius -= 5;
		paint.setColor(getResources().getColor(R.color.chart_threshold_c_llax));
		canvas.drawCircle(centerX, upperYLevel, radius, paint);
		canvas.drawCircle(centerX, lowerYLevel, radius, paint);
	}

	private void drawCounts(Canvas canvas) {
		int upperCount = 0;
		int lowerCount = 0;
		int upperCountLower = 0;
		int lowerCountLower = 0;

		// Counts only columns with a record. The high value is compared with upperLimit and the
		// low value with lowerLimit. For example, highs 150 and 130 against a limit of 140 count 1
		// at or above and 1 below. A high of exactly 140 counts as at or above.
		for (int i = 0; i < xCount; i++) {
			Point point = (Point) data.get(i);
			if (point.high != 0 || point.low != 0) {
				if (point.high >= upperLimit) {
					upperCount++;
				} else {
					upperCountLower++;
				}

				if (point.low >= lowerLimit) {
					lowerCount++;
				} else {
					lowerCountLower++;
				}
			}
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(getResources().getDimension(R.dimen.chart_count_text_size));
		paint.setColor(getResources().getColor(R.color.chart_count_bottom));

		// The below count sits 10px above its threshold line. The at-or-above count in the next
		// lines sits one text height higher, so the two stack without overlapping.
		canvas.drawText(upperCountLower + " ↓", leftPadding + 0, topPadding + (maxValue - upperLimit) * pixelsPerUnit - 10, paint);
		canvas.drawText(lowerCountLower + " ↓", leftPadding + 0, topPadding + (maxValue - lowerLimit) * pixelsPerUnit - 10, paint);

		int currPadding = 10 + (int) getResources().getDimension(R.dimen.chart_count_text_size);
		paint.setColor(getResources().getColor(R.color.chart_count_top));
		canvas.drawText(upperCount + " ↑", leftPadding + 0, topPadding + (maxValue - upperLimit) * pixelsPerUnit - currPadding, paint);
		canvas.drawText(lowerCount + " ↑", 0 + leftPadding, topPadding + (maxValue - lowerLimit) * pixelsPerUnit - currPadding, paint);
	}

	/**
	 * While a limit is being dragged, draws a filled tag in the left padding at that limit's line.
	 * The tag is a box from 30dp to 5dp above the line, with a small pointer whose tip is 2px
	 * above it. The tag shows the current whole-number limit.
	 */
	private void drawThresholdHandles(Canvas canvas) {
		int upperYLevel = (int) (topPadding + (maxValue - upperLimit) * pixelsPerUnit);
		int lowerYLevel = (int) (topPadding + (maxValue - lowerLimit) * pixelsPerUnit);

		int padding = (int) (5 * density);
		int height = (int) (30 * density);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.chart_threshold_handle_color));

		if (draggingUpper) {
			Path path = new Path();
			path.moveTo(leftPadding / 6, upperYLevel - height);
			path.lineTo(leftPadding - leftPadding / 8, upperYLevel - height);
			path.lineTo(leftPadding - leftPadding / 8, upperYLevel - padding);
			path.lineTo(leftPadding / 8, upperYLevel - padding);
			path.lineTo(leftPadding / 8, upperYLevel - height);
			path.moveTo(leftPadding / 2 - 8, upperYLevel - padding);
			path.lineTo(leftPadding / 2 + 8, upperYLevel - padding);
			path.lineTo(leftPadding / 2, upperYLevel - 2);
			path.lineTo(leftPadding / 2 - 8, upperYLevel - padding);
			path.close();
			canvas.drawPath(path, paint);
		}

		if (draggingLower) {
			Path path = new Path();
			path.moveTo(leftPadding / 6, lowerYLevel - height);
			path.lineTo(leftPadding - leftPadding / 8, lowerYLevel - height);
			path.lineTo(leftPadding - leftPadding / 8, lowerYLevel - padding);
			path.lineTo(leftPadding / 8, lowerYLevel - padding);
			path.lineTo(leftPadding / 8, lowerYLevel - height);
			path.moveTo(leftPadding / 2 - 8, lowerYLevel - padding);
			path.lineTo(leftPadding / 2 + 8, lowerYLevel - padding);
			path.lineTo(leftPadding / 2, lowerYLevel - 2);
			path.lineTo(leftPadding / 2 - 8, lowerYLevel - padding);
			path.close();
			canvas.drawPath(path, paint);
		}

		paint.setTextSize(getResources().getDimension(R.dimen.marker_text_size));
		paint.setColor(Color.WHITE);

		if (draggingUpper) {
			int upperValue = (int) upperLimit;
			// Three-digit values start 5dp further left, so wider text stays roughly centred in
			// the tag.
			if (upperValue >= 100)
				canvas.drawText(upperValue + "", leftPadding / 4 - 6 * density, upperYLevel - 10.5f * density, paint);
			else
				canvas.drawText(upperValue + "", leftPadding / 4 - 1 * density, upperYLevel - 10.5f * density, paint);
		}
		if (draggingLower) {
			int lowerValue = (int) lowerLimit;
			if (lowerValue >= 100)
				canvas.drawText(lowerValue + "", leftPadding / 4 - 6 * density, lowerYLevel - 10.5f * density, paint);
			else
				canvas.drawText(lowerValue + "", leftPadding / 4 - 1 * density, lowerYLevel - 10.5f * density, paint);
		}
	}

	private void drawCursor(Canvas canvas) {
		// The cursor's capture window is one column wide and centred on touchX, so it picks the
		// nearest column. For example, with columns at 80 and 233.3 and a spacing of 153.3, touchX
		// 150 gives the window (73.3, 226.7], which selects column 0.
		float w = ((viewWidth - leftPadding - rightPadding) * 1.0f / (xCount - 1));
		// Integer division before the float conversion. A column with no record shows its marker
		// at this height.
		float h = (viewHeight - topPadding - bottomPadding) / 2;
		if (scrubbing) {
			float leftBorder = touchX - w / 2;
			float rightBorder = touchX + w / 2;
			for (int i = 0; i < xCount; i++) {
				float valuePos = ((PointF) firstPoints.get(i)).xPos;
				// Only the first matching column is drawn; the return statements below stop the
				// search.
				if (valuePos > leftBorder && valuePos <= rightBorder) {
					PointF onePoint = (PointF) firstPoints.get(i);
					PointF twoPoint = (PointF) secondPoints.get(i);
					// computePoints always sets both entries to -1 together, so this test catches
					// columns with no record.
					if (onePoint.yPos == -1 && twoPoint.yPos == -1) {
						drawEmptyMarker(canvas, i, onePoint.xPos, h);
						return;
					} else {
						// onePad is the top of a full 60dp marker above the first point. twoPad is
						// the top of a 40dp small marker above the second point.
						float onePad = onePoint.yPos - 60 * density;
						float twoPad = twoPoint.yPos - 40 * density;
						float yOne;
						// Put the first marker above the point when it fits, else below it
						if (onePad > 0) {
							drawMarkerAbove(canvas, i, onePoint, ((Point) data.get(i)).high, R.color.chart_point_sys);
							yOne = onePoint.yPos - 15 * density;
						} else {
							drawMarkerBelow(canvas, i, onePoint, ((Point) data.get(i)).high, R.color.chart_point_sys);
							yOne = onePoint.yPos + 60 * density;
						}
						// Only the second marker's direction is chosen here. yOne is the first
						// marker's lower edge and twoPad is the top of a small marker drawn above
						// the second point. Example at density 2: first point at y=300 and second
						// at y=500 give yOne=270 and twoPad=420, so the small marker goes above. A
						// second point at y=320 gives twoPad=240, so it goes below.
						drawSeriesPoint(yOne, twoPad, canvas, i, twoPoint, ((Point) data.get(i)).low);
						return;
					}
				}
			}
		}
	}

	/**
	 * Draws a callout above a point: a guide line from the point down to the baseline, a 4dp dot,
	 * and an 80dp-wide box from 60dp to 15dp above the point. A pointer tip sits 7.5dp above the
	 * point. The value is drawn at 20dp above the point and the date at 40dp above.
	 */
	private void drawMarkerAbove(Canvas canvas, int index, PointF p, float value, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setColor(getResources().getColor(color));
		canvas.drawLine(p.xPos, p.yPos, p.xPos, viewHeight - bottomPadding, paint);
		int cr = (int) (4 * density);
		canvas.drawCircle(p.xPos, p.yPos, cr, paint);

		int w = 0;
		int h = 0;
		int padding = 0;
		float y = 0;
		float x = 0;

		h = (int) (60 * density);
		padding = (int) (15 * density);
		w = (int) (40 * density);
		y = p.yPos;
		x = p.xPos;
		Path path = new Path();
		path.moveTo(x - w, y - h);
		path.lineTo(x + w, y - h);
		path.lineTo(x + w, y - padding);
		path.lineTo(x - w, y - padding);
		path.lineTo(x - w, y - h);
		path.moveTo(x - 6 * density, y - padding);
		path.lineTo(x + 6 * density, y - padding);
		path.lineTo(x, y - 7.5f * density);
		path.lineTo(x - 6 * density, y - padding);
		path.close();
		canvas.drawPath(path, paint);

		paint.setTextSize(getResources().getDimension(R.dimen.marker_text_size));
		paint.setColor(Color.WHITE);
		int result = (int) value;
		if (result >= 100)
			canvas.drawText(result + "", x - 15 * density, y - 20 * density, paint);
		else
			canvas.drawText(result + "", x - 10 * density, y - 20 * density, paint);
		// The caption is split on "-". For "01-05", the parts "01" and "05" are joined with fixed
		// characters into the date text.
		String[] parts = ((String) xLabels.get(index)).split("-");
		canvas.drawText(parts[0] + "月" + parts[1] + "日", x - 37.5f * density, y - 40 * density, paint);
	}

	/**
	 * Mirror of drawMarkerAbove. The box runs from 15dp to 60dp below the point, with the date at
	 * 35dp and the value at 55dp below it.
	 */
	private void drawMarkerBelow(Canvas canvas, int index, PointF p, float value, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setColor(getResources().getColor(color));
		canvas.drawLine(p.xPos, p.yPos, p.xPos, viewHeight - bottomPadding, paint);
		int cr = (int) (4 * density);
		canvas.drawCircle(p.xPos, p.yPos, cr, paint);

		int w = 0;
		int h = 0;
		int padding = 0;
		float y = 0;
		float x = 0;

		h = (int) (60 * density);
		padding = (int) (15 * density);
		w = (int) (40 * density);
		y = p.yPos;
		x = p.xPos;
		Path path = new Path();
		path.moveTo(x - w, y + h);
		path.lineTo(x + w, y + h);
		path.lineTo(x + w, y + padding);
		path.lineTo(x - w, y + padding);
		path.lineTo(x - w, y + h);
		path.moveTo(x - 6 * density, y + padding);
		path.lineTo(x + 6 * density, y + padding);
		path.lineTo(x, y + 7.5f * density);
		path.lineTo(x - 6 * density, y + padding);
		path.close();
		canvas.drawPath(path, paint);

		paint.setTextSize(getResources().getDimension(R.dimen.marker_text_size));
		paint.setColor(Color.WHITE);
		int result = (int) value;
		if (result >= 100)
			canvas.drawText(result + "", x - 15 * density, y + 55 * density, paint);
		else
			canvas.drawText(result + "", x - 10 * density, y + 55 * density, paint);

		String[] parts = ((String) xLabels.get(index)).split("-");
		canvas.drawText(parts[0] + "月" + parts[1] + "日", x - 37.5f * density, y + 35 * density, paint);
	}

	/**
	 * Draws a red box above yPos holding fixed text and the column date. There is no guide line or
	 * dot, because the column has no value to place.
	 */
	private void drawEmptyMarker(Canvas canvas, int index, float xPos, float yPos) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setColor(Color.RED);

		int h, padding, w;

		h = (int) (60 * density);
		padding = (int) (15 * density);
		w = (int) (40 * density);

		Path path = new Path();
		path.moveTo(xPos - w, yPos - h);
		path.lineTo(xPos + w, yPos - h);
		path.lineTo(xPos + w, yPos - padding);
		path.lineTo(xPos - w, yPos - padding);
		path.lineTo(xPos - w, yPos - h);
		path.moveTo(xPos - 6 * density, yPos - padding);
		path.lineTo(xPos + 6 * density, yPos - padding);
		path.lineTo(xPos, yPos - 7.5f * density);
		path.lineTo(xPos - 6 * density, yPos - padding);
		path.close();
		canvas.drawPath(path, paint);

		paint.setTextSize(getResources().getDimension(R.dimen.marker_text_size));
		paint.setColor(Color.WHITE);

		canvas.drawText("无记录", xPos - 26f * density, yPos - 20 * density, paint);

		String[] parts = ((String) xLabels.get(index)).split("-");
		canvas.drawText(parts[0] + "月" + parts[1] + "日", xPos - 37.5f * density, yPos - 40 * density, paint);
	}

	/**
	 * A small marker is drawn above when its top (secondOffset) is below firstOffset, otherwise
	 * below.
	 */
	private void drawSeriesPoint(float firstOffset, float secondOffset, Canvas canvas, int index, PointF p, float value) {
		if (secondOffset > firstOffset)
			drawSmallMarkerAbove(canvas, index, p, value, R.color.chart_point_dia);
		else
			drawSmallMarkerBelow(canvas, index, p, ((Point) data.get(index)).low, R.color.chart_point_dia);
	}

	/**
	 * A smaller callout for the second series. It is 40dp wide and runs from 40dp to 15dp above
	 * the point, with the value at 20dp above. The index argument is not read.
	 */
	private void drawSmallMarkerAbove(Canvas canvas, int index, PointF p, float value, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setColor(getResources().getColor(color));
		canvas.drawLine(p.xPos, p.yPos, p.xPos, viewHeight - bottomPadding, paint);
		int cr = (int) (4 * density);
		canvas.drawCircle(p.xPos, p.yPos, cr, paint);

		int w = 0;
		int h = 0;
		int padding = 0;
		float y = 0;
		float x = 0;

		h = (int) (40 * density);
		padding = (int) (15 * density);
		w = (int) (20 * density);
		y = p.yPos;
		x = p.xPos;
		Path path = new Path();
		path.moveTo(x - w, y - h);
		path.lineTo(x + w, y - h);
		path.lineTo(x + w, y - padding);
		path.lineTo(x - w, y - padding);
		path.lineTo(x - w, y - h);
		path.moveTo(x - 6 * density, y - padding);
		path.lineTo(x + 6 * density, y - padding);
		path.lineTo(x, y - 7.5f * density);
		path.lineTo(x - 6 * density, y - padding);
		path.close();
		canvas.drawPath(path, paint);

		paint.setTextSize(getResources().getDimension(R.dimen.marker_text_size));
		paint.setColor(Color.WHITE);
		if (value >= 100)
			canvas.drawText((int) value + "", x - 15 * density, y - 20 * density, paint);
		else
			canvas.drawText((int) value + "", x - 10 * density, y - 20 * density, paint);
	}

	/**
	 * Mirror of drawSmallMarkerAbove. The box runs from 15dp to 40dp below the point, with the
	 * value at 34dp below it.
	 */
	private void drawSmallMarkerBelow(Canvas canvas, int index, PointF p, float value, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2);
		paint.setColor(getResources().getColor(color));
		canvas.drawLine(p.xPos, p.yPos, p.xPos, viewHeight - bottomPadding, paint);
		int cr = (int) (4 * density);
		canvas.drawCircle(p.xPos, p.yPos, cr, paint);

		int w = 0;
		int h = 0;
		int padding = 0;
		float y = 0;
		float x = 0;

		h = (int) (40 * density);
		padding = (int) (15 * density);
		w = (int) (20 * density);
		y = p.yPos;
		x = p.xPos;
		Path path = new Path();
		path.moveTo(x - w, y + h);
		path.lineTo(x + w, y + h);
		path.lineTo(x + w, y + padding);
		path.lineTo(x - w, y + padding);
		path.lineTo(x - w, y + h);
		path.moveTo(x - 6 * density, y + padding);
		path.lineTo(x + 6 * density, y + padding);
		path.lineTo(x, y + 7.5f * density);
		path.lineTo(x - 6 * density, y + padding);
		path.close();
		canvas.drawPath(path, paint);

		paint.setTextSize(getResources().getDimension(R.dimen.marker_text_size));
		paint.setColor(Color.WHITE);
		if (value >= 100)
			canvas.drawText((int) value + "", x - 15 * density, y + 34 * density, paint);
		else
			canvas.drawText((int) value + "", x - 10 * density, y + 34 * density, paint);
	}

	/**
	 * Rebuilds both position lists on every draw, one entry per column, with x taken from the
	 * column positions. A column with only one value at 0 still counts as recorded, and the 0 maps
	 * to the baseline.
	 */
	private void computePoints(List points) {
		firstPoints.clear();
		secondPoints.clear();

		for (int i = 0; i < xCount; i++) {
			Point onePoint = (Point) data.get(i);
			PointF firstPoint = new PointF();
			PointF secondPoint = new PointF();

			firstPoint.xPos = ((PointF) points.get(i)).xPos;
			secondPoint.xPos = ((PointF) points.get(i)).xPos;

			// A point with both values 0 has no record; -1 marks it as missing
			if (onePoint.high == 0 && onePoint.low == 0) {
				firstPoint.yPos = -1;
				secondPoint.yPos = -1;
			} else {
				// valueToY never returns less than topLimit, so the -1 marker cannot collide with
				// a real position.
				firstPoint.yPos = valueToY(onePoint.high);
				secondPoint.yPos = valueToY(onePoint.low);
			}
			firstPoints.add(firstPoint);
			secondPoints.add(secondPoint);
		}
	}

	// Maps a value to its y position, clamped to the chart area
	private float valueToY(float value) {
		// For example, with topPadding 80 and 3.556px per unit, 140 maps to 80 + 60 * 3.556 ≈ 293.
		// Any value at or below 20 maps to the baseline, and anything above topValue maps to
		// topLimit.
		if (value > topValue) {
			return topLimit;
		} else if (value <= minValue) {
			return viewHeight - bottomPadding;
		} else {
			return topPadding + (maxValue - value) * pixelsPerUnit;
		}
	}
}
