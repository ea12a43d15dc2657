/*
 * Draws a line chart of one series over a fixed seven-line grid, with a draggable horizontal
 * threshold and a touch popup that shows a column's value and date. Each onDraw reads the current
 * size and rebuilds the geometry: column x positions, grid lines and clamping limits. It then maps
 * dataValues to screen points, where a value of 0 becomes a -1 y that every later drawing step
 * skips. onTouchEvent changes only fields (dragging, touching, touchX and the threshold) and calls
 * invalidate, so the effect appears in the next onDraw. The setters only store values, and
 * refresh() redraws after them.
 */
package com.elvavex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvavex.R;
import com.elvavex.model.PointF;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SingleLine extends View {

	/**
	 * One Float per column, read by index up to numberOfX; exactly 0 marks a column with no
	 * record.
	 */
	private ArrayList dataValues;
	/**
	 * Column labels shaped like the defaults, e.g. "01-05"; the popups split them at '-' and read
	 * the second part.
	 */
	private ArrayList xLabels;
	/**
	 * Grid level of the top grid line, in grid steps; data values are compared after scaling by
	 * unitScale.
	 */
	private float maxValue = 7.0F;
	/**
	 * Data units per grid step: with maxValue 7 the seven lines span levels 1 to 7, i.e. values 2
	 * to 14.
	 */
	private int unitScale = 2;
	/**
	 * The threshold twice over: lowerSelected in grid levels and upperSelected in data units
	 * (unitScale times it), so the defaults 5 and 10 agree.
	 */
	private float lowerSelected = 5.0F, upperSelected = 10.0F;
	/**
	 * topY is 4dp below the view's top edge, the highest y a point is drawn at; topValue is the
	 * grid level found there.
	 */
	private float topValue, topY;
	private float bottomValue;
	/**
	 * Values at or above upperLimit are pinned to topY; createYGrid sets both limits before
	 * updatePoints uses them.
	 */
	private float upperLimit;
	private float lowerLimit;
	/**
	 * Several formulas divide by numberOfX - 1 and numberOfY - 1, so both must be at least 2.
	 */
	private int numberOfX = 7, numberOfY = 7;
	/**
	 * Screen positions per column, rebuilt by updatePoints on every draw; yPos -1 means no data.
	 */
	private ArrayList points;
	/**
	 * Stays 0 until the first onMeasure, which uses 0 as its "not yet set" test.
	 */
	private float density;
	/**
	 * dragging: the threshold handle is held; touching: a finger in the plot shows the popup for
	 * the column at touchX.
	 */
	private boolean dragging = false;
	private boolean touching = false;
	private float touchX = 0.0F;
	/**
	 * All four paddings are set to 40dp in onMeasure and stay 0 until then.
	 */
	private int paddingTop, paddingRight, paddingBottom, paddingLeft;
	/**
	 * Copied from getWidth/getHeight at the start of each onDraw; touch handling uses the size of
	 * the last draw.
	 */
	private int viewWidth, viewHeight;

	/**
	 * Seven zero values and seven labels match the default numberOfX, so a first draw before
	 * setData shows an empty chart.
	 */
	public SingleLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		dataValues = new ArrayList();
		xLabels = new ArrayList();
		points = new ArrayList();
		dataValues.add(0.0F);
		dataValues.add(0.0F);
		dataValues.add(0.0F);
		dataValues.add(0.0F);
		dataValues.add(0.0F);
		dataValues.add(0.0F);
		dataValues.add(0.0F);

		xLabels.add("01-01");
		xLabels.add("01-02");
		xLabels.add("01-03");
		xLabels.add("01-04");
		xLabels.add("01-05");
		xLabels.add("01-06");
		xLabels.add("01-07");
	}

	/**
	 * The window (touchX - dx/2, touchX + dx/2] selects the column nearest the finger, e.g.
	 * spacing 150 and touch at 400 take the column with x in (325, 475]; the first match ends the
	 * search.
	 */
	private void drawTouchIndicator(Canvas canvas) {
		float dx = (float) (viewWidth - paddingLeft - paddingRight) * 1.0F
				/ (numberOfX - 1);
		// Half the plot height in whole pixels (int division), passed as the anchor y of the
		// no-record popup.
		float dy = (viewHeight - paddingTop - paddingBottom) / 2;
		if (!touching)
			return;
		float minX = touchX - dx / 2;
		float maxX = touchX + dx / 2;
		for (int i = 0; i < points.size(); i++) {
			PointF point = (PointF) points.get(i);
			float x = point.xPos;
			// At exactly midway between two columns the left one fails the strict > test, so the
			// right one is chosen.
			if (x > minX && x <= maxX) {
				// 点击到了无数据的位置
				if (point.yPos == -1.0F) {
					drawEmptyPopup(canvas, i, x, dy);
					break;
				}
				drawMarker(canvas, i);
				break;
			}
		}

	}

	/**
	 * Draws a vertical line from the point down to the baseline and a 4dp dot, then the value
	 * popup above the point if 60dp fits below the top edge, else below it. With density 2, a
	 * point at y 100 gives 100 - 120 < 0, so the popup goes below.
	 */
	private void drawMarker(Canvas canvas, int i) {
		PointF point = (PointF) points.get(i);
		Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setStyle(android.graphics.Paint.Style.FILL);
		markerPaint.setStrokeWidth(2.0F);
		markerPaint.setColor(getResources().getColor(
				R.color.home_single_dot_point_line));// 垂直线
		canvas.drawLine(point.xPos, point.yPos, point.xPos, viewHeight
				- paddingBottom, markerPaint);
		canvas.drawCircle(point.xPos, point.yPos, (int) (4.0F * density),
				markerPaint);
		int popHeight = (int) (60.0F * density);
		int arrow = (int) (15.0F * density);
		int popWidth = (int) (40.0F * density);
		float y = point.yPos;
		float x = point.xPos;
		if (y - popHeight > 0) {
			drawValuePopup(canvas, i, x, y, popWidth, popHeight, arrow,
					markerPaint);
		} else {
			drawValuePopupBelow(canvas, i, x, y, popWidth, popHeight, arrow,
					markerPaint);
		}
	}

	/**
	 * Same box and arrow as the value popup, but red, anchored at (x, dy) rather than at a point,
	 * and showing "无记录" (no record) with the date.
	 */
	private void drawEmptyPopup(Canvas canvas, int i, float x, float dy) {
		Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setStyle(android.graphics.Paint.Style.FILL);
		markerPaint.setStrokeWidth(2.0F);
		markerPaint.setColor(Color.RED);
		int popHeight = (int) (60.0F * density);
		int arrow = (int) (15.0F * density);
		int popWidth = (int) (40.0F * density);
		Path popDetail = new Path();
		popDetail.moveTo(x - popWidth, dy - popHeight);
		popDetail.lineTo(x + popWidth, dy - popHeight);
		popDetail.lineTo(x + popWidth, dy - arrow);
		popDetail.lineTo(x - popWidth, dy - arrow);
		popDetail.lineTo(x - popWidth, dy - popHeight);
		popDetail.moveTo(x - 6F * density, dy - arrow);
		popDetail.lineTo(x + 6F * density, dy - arrow);
		popDetail.lineTo(x, dy - 7.5F * density);
		popDetail.lineTo(x - 6F * density, dy - arrow);
		popDetail.close();
		canvas.drawPath(popDetail, markerPaint);
		markerPaint
				.setTextSize(getResources().getDimension(R.dimen.font_large));
		markerPaint.setColor(Color.WHITE);
		canvas.drawText("无记录", x - 26F * density, dy - 20F * density,
				markerPaint);
		String time = (String) xLabels.get(i);
		// The date is shown as month and day with 月 and 日 appended; a label without '-' makes
		// parts[1] throw ArrayIndexOutOfBoundsException.
		String parts[] = time.split("-");
		canvas.drawText(parts[0] + "月" + parts[1] + "日", x - 37.5F * density, dy - 40F
				* density, markerPaint);

	}

	// 顶部弹框
	private void drawValuePopup(Canvas canvas, int i, float x, float y,
			int popWidth, int popHeight, int arrow, Paint markerPaint) {
		// The box spans 60dp to 15dp above the point and ±40dp around x. The second subpath is a
		// 12dp-wide triangle from the box's lower edge down to 7.5dp above the point. The date is
		// drawn at 40dp and the value at 20dp above.
		Path popDetail = new Path();
		popDetail.moveTo(x - popWidth, y - popHeight);
		popDetail.lineTo(x + popWidth, y - popHeight);
		popDetail.lineTo(x + popWidth, y - arrow);
		popDetail.lineTo(x - popWidth, y - arrow);
		popDetail.lineTo(x - popWidth, y - popHeight);
		popDetail.moveTo(x - 6F * density, y - arrow);
		popDetail.lineTo(x + 6F * density, y - arrow);
		popDetail.lineTo(x, y - 7.5F * density);
		popDetail.lineTo(x - 6F * density, y - arrow);
		popDetail.close();
		canvas.drawPath(popDetail, markerPaint);
		markerPaint
				.setTextSize(getResources().getDimension(R.dimen.font_large));
		markerPaint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(dataValues.get(i)), x - 12.5F * density, y - 20F * density,
				markerPaint);
		String time = (String) xLabels.get(i);
		String parts[] = time.split("-");
		canvas.drawText(parts[0] + "月" + parts[1] + "日", (x - 37.5F * density), (y - 40F
				* density), markerPaint);
	}

	private void drawValuePopupBelow(Canvas canvas, int i, float x, float y,
			int popWidth, int popHeight, int arrow, Paint markerPaint) {
		// Mirror of the popup above: the box spans 15dp to 60dp below, and the tip points up to
		// 7.5dp below the point. The date at +35dp still sits above the value at +55dp.
		Path popDetail = new Path();
		popDetail.moveTo(x - popWidth, popHeight + y);
		popDetail.lineTo(x + popWidth, popHeight + y);
		popDetail.lineTo(x + popWidth, arrow + y);
		popDetail.lineTo(x - popWidth, arrow + y);
		popDetail.lineTo(x - popWidth, popHeight + y);
		popDetail.moveTo(x - 6F * density, arrow + y);
		popDetail.lineTo(x + 6F * density, arrow + y);
		popDetail.lineTo(x, 7.5F * density + y);
		popDetail.lineTo(x - 6F * density, arrow + y);
		popDetail.close();
		canvas.drawPath(popDetail, markerPaint);
		markerPaint
				.setTextSize(getResources().getDimension(R.dimen.font_large));
		markerPaint.setColor(Color.WHITE);
		canvas.drawText(String.valueOf(dataValues.get(i)), x - 12.5F * density, 55F * density + y,
				markerPaint);
		String time = (String) xLabels.get(i);
		String parts[] = time.split("-");
		canvas.drawText(parts[0] + "月" + parts[1] + "日", (x - 37.5F * density), (y + 35F
				* density), markerPaint);

	}

	/**
	 * The loop starts at 1, so the bottom grid line gets no label. Labels are the levels
	 * (bottomValue+i)*unitScale, i.e. 4 to 14 with maxValue 7 and unitScale 2.
	 */
	private void drawYLabels(Canvas canvas, List yValues) {
		int dy = (int) (5F * density);
		float dx = density * 4F;
		Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(getResources()
				.getColor(R.color.home_single_text_lable));
		labelPaint.setTextSize((int) getResources().getDimension(
				R.dimen.font_x_small));
		// Labels start at a quarter of the left padding, with the text baseline 5dp below each
		// grid line. Values under 10 move 4dp right so that one-digit and two-digit labels line
		// up.
		int startX = paddingLeft / 4;
		for (int i = 1; i < numberOfY; i++) {
			int value = (int) ((bottomValue + i) * unitScale);
			if (value >= 10) {
				canvas.drawText(String.valueOf(value),
						startX, ((PointF) yValues.get(i)).yPos + dy,
						labelPaint);
			} else {
				canvas.drawText(String.valueOf(value),
						startX + dx, ((PointF) yValues.get(i)).yPos
								+ dy, labelPaint);
			}
		}

	}

	private void updatePoints(List xValues) {
		points.clear();
		// One data unit is half a grid step here, since a step holds unitScale 2 units; y =
		// (maxValue*unitScale - value)*dy + paddingTop puts 14 at paddingTop. Example: a 400px
		// plot gives dy 33.3, so value 10 lands at 4*33.3 + 80 = 213.3 with 80px padding.
		float dy = (float) (viewHeight - paddingBottom - paddingTop) * 0.5F
				/ (numberOfY - 1);
		for (int i = 0; i < numberOfX; i++) {
			PointF point = new PointF();
			point.xPos = ((PointF) xValues.get(i)).xPos;
			Float value = (Float) dataValues.get(i);
			// Exact 0 is tested before clamping, so a zero reading is drawn as missing.
			if (value == 0.0F) {
				point.yPos = -1.0F;
			} else {
				// Clamping keeps points inside the view: with maxValue 7, lowerLimit is 2, so a
				// value of 1.5 is drawn on the baseline.
				if (value >= upperLimit) {
					point.yPos = topY;
				} else if (value <= lowerLimit) {
					point.yPos = viewHeight - paddingBottom;
				} else {
					// 正常数据
					point.yPos = (((maxValue * unitScale) - value) * dy)
							+ paddingTop;
				}
			}
			points.add(point);
		}
	}

	private List createXPoints() {
		// Columns are spread evenly from paddingLeft to width - paddingRight, e.g. 1080px width,
		// 80px padding and 7 columns give 920/6 = 153.3 spacing; yPos is the baseline, which
		// drawXLabels reads.
		float dx = (float) (viewWidth - paddingLeft - paddingRight) * 1.0F
				/ (numberOfX - 1);
		List xValues = new ArrayList();
		for (int i = 0; i < numberOfX; i++) {
			PointF point = new PointF();
			point.yPos = viewHeight - paddingBottom;
			point.xPos = paddingLeft + i * dx;
			xValues.add(point);
		}
		return xValues;
	}

	/**
	 * Only while dragging: a blue label in the left padding from 30dp to 5dp above the threshold
	 * line, with a small tip down to 2px above it. It shows upperSelected in data units; two-digit
	 * values get the larger font and shift further left.
	 */
	private void drawSelectionHandle(Canvas canvas) {
		if (!dragging)
			return;
		float dy = (viewHeight - paddingBottom - paddingTop) * 1.0F / (numberOfY - 1);
		float y = paddingTop + dy * (maxValue - lowerSelected);
		int popHeight = (int) (5.0F * density);
		int arrow = (int) (30.0F * density);

		Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setStyle(android.graphics.Paint.Style.FILL);
		markerPaint.setColor(getResources().getColor(
				R.color.home_single_drag_blue));
		Path popDetail = new Path();
		popDetail.moveTo(paddingLeft/6, y - arrow);
		popDetail.lineTo(paddingLeft - paddingLeft/8, y - arrow);
		popDetail.lineTo(paddingLeft - paddingLeft/8, y - popHeight);
		popDetail.lineTo(paddingLeft/8, y - popHeight);
		popDetail.lineTo(paddingLeft/8, y - arrow);
		popDetail.moveTo(paddingLeft / 2 - 8, y - popHeight);
		popDetail.lineTo(paddingLeft / 2 + 8, y - popHeight);
		popDetail.lineTo(paddingLeft / 2, y - 2F);
		popDetail.lineTo(paddingLeft / 2 - 8, y - popHeight);
		popDetail.close();
		canvas.drawPath(popDetail, markerPaint);
		// 绘制数字
		markerPaint.setColor(Color.WHITE);
		if (upperSelected >= 10) {
			markerPaint.setTextSize(getResources().getDimension(R.dimen.font_x_large));
			canvas.drawText(upperSelected + "", paddingLeft/4 - 3.5F * density,
					y - 12.5F * density, markerPaint);
		}else{
			markerPaint.setTextSize(getResources().getDimension(R.dimen.font_large));
			canvas.drawText(upperSelected + "", paddingLeft/4 - 2.5F * density,
					y - 12.5F * density, markerPaint);
		}
	}

	private List createYGrid() {
		// The step is truncated to whole pixels by int division, e.g. 400px / 6 gives 66, and the
		// lines are laid out from the baseline upward.
		float dy = (viewHeight - paddingBottom - paddingTop) / (numberOfY -1);
		List yValues = new ArrayList();
		for (int i = 0; i < numberOfY; i++) {
			PointF point = new PointF();
			point.xPos = paddingLeft;
			point.yPos = (float) (viewHeight - paddingBottom) - i * dy;
			yValues.add(point);
		}
		// topValue converts the gap from topY to the top grid line into levels: with density 2,
		// (80 - 8)/66 ≈ 1.09, so topValue ≈ 8.09 and upperLimit ≈ 16.2. bottomValue is 1 and
		// lowerLimit is 2 for maxValue 7. These must be set before updatePoints.
		topY = (int) (4F * density);
		topValue = maxValue + (paddingTop - topY) / dy;
		upperLimit = topValue * unitScale;
		bottomValue = maxValue - (numberOfY - 1);
		lowerLimit = bottomValue * unitScale;
		return yValues;
	}

	/**
	 * Among the first numberOfX recorded (non-zero) values, those at or above upperSelected count
	 * as above and the rest as below.
	 */
	private void drawCountLabels(Canvas canvas) {
		int positive = 0;
		int negative = 0;
		int i = 0;
		for(i=0;i<numberOfX;i++){
			Float value = (Float) dataValues.get(i);
			if(value!=0){
				if(value>=upperSelected){
					positive++;
				}else{
					negative++;
				}
			}
		}
		float dy = (float) (viewHeight - paddingBottom - paddingTop) * 1.0F / (numberOfY - 1);
		Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setTextSize(getResources().getDimension(R.dimen.font_small));
		markerPaint.setColor(getResources().getColor(R.color.home_single_result_below));
		int textSize = (int) getResources().getDimension(R.dimen.font_small);
		int gap = 10;
		// The below count sits 10px above the threshold line, and the above count sits a further
		// text height plus 10px higher.
		canvas.drawText(negative+" ↓", 0 + paddingLeft, paddingTop + (maxValue - lowerSelected) * dy-10, markerPaint);
		markerPaint.setColor(getResources().getColor(R.color.home_single_result_above));
		canvas.drawText(positive+" ↑", 0 + paddingLeft, paddingTop + (maxValue - lowerSelected) * dy-(gap+textSize), markerPaint);
		
	}

	private void drawHandleCircles(Canvas canvas) {
		Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setStyle(android.graphics.Paint.Style.FILL);
		markerPaint.setColor(getResources().getColor(
				R.color.home_single_drag_line_round));
		float dy = (float) (viewHeight - paddingBottom - paddingTop) * 1.0F / (numberOfY - 1);
		// With equal paddings this is width - padding/2, the middle of the right strip where
		// onTouchEvent accepts drags.
		float cx = viewWidth - paddingLeft + paddingRight / 2;
		float cy = paddingTop + (maxValue - lowerSelected) * dy;
		// Three concentric circles at the threshold line, radius paddingTop/3 and then 3px and 8px
		// smaller, e.g. 26, 23 and 18 with 80px padding.
		int radius = paddingTop/3;
		canvas.drawCircle(cx, cy, radius, markerPaint);
		int innerRadius = radius - 3;
		markerPaint.setColor(getResources().getColor(
				R.color.home_single_drag_line_round1));
		canvas.drawCircle(cx, cy, innerRadius, markerPaint);
		markerPaint.setColor(getResources().getColor(
				R.color.home_single_drag_line_round2));
		canvas.drawCircle(cx, cy, innerRadius - 5, markerPaint);
	}

	private void drawDashedLine(Canvas canvas) {
		Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pathPaint.setStyle(android.graphics.Paint.Style.STROKE);
		pathPaint.setColor(getResources().getColor(
				R.color.home_single_drag_dash_line));
		pathPaint.setStrokeWidth(2.0F);
		// Dashes of 10px on and 10px off, running from the left edge to the handle centre at the
		// threshold height.
		PathEffect effects = new DashPathEffect(new float[] { 10F, 10F, 10F,
				10F }, 1.0F);
		pathPaint.setPathEffect(effects);
		float dy = (float) (viewHeight - paddingBottom - paddingTop) * 1.0F / (numberOfY - 1);
		float y = paddingTop + (maxValue - lowerSelected) * dy;
		Path dashedPath = new Path();
		dashedPath.moveTo(0, y);
		dashedPath.lineTo(viewWidth-paddingRight/2, y);
		canvas.drawPath(dashedPath, pathPaint);
	}

	private void drawAxes(Canvas canvas) {
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(android.graphics.Paint.Style.STROKE);
		linePaint.setStrokeWidth(4F);
		linePaint.setColor(getResources().getColor(
				R.color.home_single_boder_line_bottom));
		// 4px lines along the top and bottom edges, then a 2px baseline at the bottom of the plot.
		canvas.drawLine(0.0F, 0.0F, viewWidth, 0.0F, linePaint);
		canvas.drawLine(0.0F, viewHeight, viewWidth, viewHeight, linePaint);
		linePaint.setStrokeWidth(2F);
		canvas.drawLine(0.0F, viewHeight - paddingBottom, viewWidth, viewHeight
				- paddingBottom, linePaint);

	}

	private void drawPoints(Canvas canvas) {
		// More than 7 columns get plain 1.5dp dots; otherwise each point is a 4dp dot with a 3dp
		// centre in the background colour, drawn as a ring.
		if (numberOfX > 7) {
			drawPointDots(canvas);
			return;
		}
		Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outerPaint.setStyle(android.graphics.Paint.Style.FILL);
		outerPaint.setColor(getResources().getColor(
				R.color.home_single_dot_point));
		Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setStyle(android.graphics.Paint.Style.FILL);
		innerPaint.setColor(getResources().getColor(
				R.color.single_line_backgroud));
		int outRadius = (int) (4F * density);
		int inRadius = (int) (3F * density);
		for (int i = 0; i < points.size(); i++) {
			PointF point = (PointF) points.get(i);
			if (point.yPos == -1F)
				continue;
			canvas.drawCircle(point.xPos, point.yPos, outRadius, outerPaint);
			canvas.drawCircle(point.xPos, point.yPos, inRadius, innerPaint);
		}

	}

	private void drawPointDots(Canvas canvas) {
		
		Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStyle(android.graphics.Paint.Style.FILL);
		dotPaint.setColor(getResources().getColor(R.color.home_single_dot_point));
		int radius = (int) (1.5*density);
		for (int i = 0;i < points.size(); i++) {
			PointF point = (PointF) points.get(i);
			if (point.yPos != -1.0F) {
				canvas.drawCircle(point.xPos, point.yPos, radius, dotPaint);
			}
		}
	}

	private void drawConnectingLines(Canvas canvas) {
		Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointPaint.setStyle(android.graphics.Paint.Style.STROKE);
		pointPaint.setStrokeWidth((int) (2F * density));
		pointPaint.setColor(getResources().getColor(
				R.color.home_single_dot_point));
		for (int i = 0; i < points.size() - 1; i++) {
			PointF point1 = (PointF) points.get(i);
			PointF point2 = (PointF) points.get(i + 1);
			// A segment is drawn only when both neighbours have data, so a missing column leaves a
			// gap on both sides.
			if (point1.yPos == -1.0F || point2.yPos == -1.0F)
				continue;
			canvas.drawLine(point1.xPos, point1.yPos, point2.xPos, point2.yPos,
					pointPaint);
		}

	}

	public void refresh() {
		// Call after the setters, which only store values and do not redraw.
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = getWidth();
		viewHeight = getHeight();
		canvas.drawColor(getResources().getColor(R.color.single_line_backgroud));
		// createYGrid must run before updatePoints because it sets topY and the limits. The popups
		// and the handle are drawn last so they cover the lines and labels.
		List xValues = createXPoints();
		List yValues = createYGrid();
		updatePoints(xValues);
		drawAxes(canvas);
		drawConnectingLines(canvas);
		drawPoints(canvas);
		drawXLabels(canvas, xValues);
		drawYLabels(canvas, yValues);
		drawDashedLine(canvas);
		drawHandleCircles(canvas);
		drawCountLabels(canvas);
		drawSelectionHandle(canvas);
		drawTouchIndicator(canvas);
	}

	private void drawXLabels(Canvas canvas, List xValues) {
		Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(getResources().getColor(
				R.color.home_single_text_lable));
		int labelTextSize = (int) getResources().getDimension(
				R.dimen.font_xx_small);
		labelPaint.setTextSize(labelTextSize);
		int dx = (int) (18F * density);
		// Labels sit two-thirds of the bottom padding below the baseline, raised 2dp, and start
		// 18dp left of their column.
		float y = ((PointF) xValues.get(0)).yPos
				+ (paddingBottom / 3) * 2
				- (int) (2F * density);
		// Only 7, 31 and 121 columns get labels; any other count draws none.
		switch (numberOfX) {
		case 7: // one week
			for (int i = 0; i < numberOfX; i++) {
				String time = (String) xLabels.get(i);
				float x = ((PointF) xValues.get(i)).xPos - dx;
				canvas.drawText(time, x, y, labelPaint);
			}
			break;
		case 31: // one month
			for (int i = 0; i < numberOfX; i++) {
				// For 31 columns, indices 0, 5, ..., 30 are labelled, seven labels in all.
				if (i % 5 == 0) {
					String time = (String) xLabels.get(i);
					float x = ((PointF) xValues.get(i)).xPos - dx;
					canvas.drawText(time, x, y, labelPaint);
				}
			}
			break;
		case 121:
			for (int i = 0; i < numberOfX; i++) {
				// For 121 columns, indices 0, 20, ..., 120 are labelled, seven labels in all.
				if (i % 20 == 0 || i == numberOfX - 1) {
					String time = (String) xLabels.get(i);
					float x = ((PointF) xValues.get(i)).xPos - dx;
					canvas.drawText(time, x, y, labelPaint);
				}
			}
			break;
		default:
			break;
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Density is read once; every padding becomes 40dp, e.g. 80px at density 2.
		if (density == 0F) {
			density = getResources().getDisplayMetrics().density;
			paddingTop = paddingBottom = paddingRight = paddingLeft = (int) (density * 40F);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		float dy = (float) (viewHeight - paddingBottom - paddingTop) * 1.0F / (numberOfY - 1);
		// The threshold line's y, the same formula the drawing methods use.
		float y = paddingTop + (maxValue - lowerSelected) * dy;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The right padding strip is the drag zone. A drag starts only within paddingRight/2
			// of the line, e.g. y in (173, 253) for a line at 213 with 80px padding. A press in
			// the strip never starts the touch popup.
			if (event.getX() > viewWidth - paddingRight) {
				// 拖动区域
				if (event.getY() > y - paddingRight/2 && event.getY() < y + paddingRight/2){
					dragging = true;
				}
				break;
			}
			// Presses in the left padding are ignored.
			if (event.getX() > paddingLeft) {
				touching = true;
				touchX = event.getX();
				invalidate();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (event.getX() > viewWidth - paddingRight) {
				// Moves outside the plot height keep the last threshold. Example: dy 66.7 and y =
				// paddingTop + 100 give lowerSelected 7 - 1.5 = 5.5 and upperSelected 11.0.
				if (dragging &&event.getY()>=paddingTop && event.getY()<=viewHeight-paddingBottom){
					lowerSelected = maxValue - (event.getY() - paddingTop) / dy;
					upperSelected = unitScale * lowerSelected;
					// Both values are rounded to one decimal, in ASCII digits with a '.' so they parse back.
					DecimalFormat df = new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
					// upperSelected is computed before lowerSelected is rounded, so 5.04 gives 5.0
					// and 10.1.
					lowerSelected = Float.valueOf(df.format(lowerSelected));
					upperSelected = Float.valueOf(df.format(upperSelected));
					invalidate();
				}
				break;
			}
			if (event.getX() > paddingLeft) {
				// touchX follows the finger in the plot, but the popup is drawn only while
				// touching is set.
				touchX = event.getX();
				invalidate();
			}
			break;

		// ACTION_UP and ACTION_CANCEL end both drag and touch.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			touching = false;
			invalidate();
			break;
		}
		// Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	public void setData(ArrayList data) {
		// The list itself is stored, not a copy; it must hold at least numberOfX Float elements.
		dataValues = data;
	}

	public void setMax(float max) {
		maxValue = max;
	}

	public void setNumberOfX(int xnumber) {
		// Must be at least 2 and no larger than the data and label lists.
		numberOfX = xnumber;
	}

	public void setXTick(ArrayList ticks) {
		// Copies the ticks into the existing list, so later changes to the caller's list do not
		// reach the chart.
		xLabels.clear();
		xLabels.addAll(ticks);
	}
}
