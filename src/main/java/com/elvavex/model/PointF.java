package com.elvavex.model;

/**
 * Screen position on a chart, in pixels. A yPos of -1 marks a day without a value.
 */
public class PointF {
	public float xPos;
	public float yPos;

	public PointF() {
	}
}
