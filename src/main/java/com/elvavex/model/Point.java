package com.elvavex.model;

/**
 * One day of a two-series chart: xCoord is the high value, yCoord the low value. (0, 0) means no
 * reading for that day.
 */
public class Point {
	public int xCoord;
	public int yCoord;

	public Point(int xCoord, int yCoord) {
		this.xCoord = xCoord;
		this.yCoord = yCoord;
	}
}
