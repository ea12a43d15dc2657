package com.elvavex.model;

/**
 * One day of a two-series chart: the high and the low value. (0, 0) means no reading for that
 * day.
 */
public class Point {
	public int high;
	public int low;

	public Point(int high, int low) {
		this.high = high;
		this.low = low;
	}
}
