package com.elvavex.model;

/**
 * A moment split for display: the year, "MM-dd" and "HH:mm", all in the local time zone.
 */
public class DateInfo {
	private final int year;
	private final String date;
	private final String time;

	public DateInfo(int year, String date, String time) {
		this.year = year;
		this.date = date;
		this.time = time;
	}

	public int getYear() {
		return year;
	}

	/** "MM-dd" */
	public String getDate() {
		return date;
	}

	/** "HH:mm" */
	public String getTime() {
		return time;
	}
}
