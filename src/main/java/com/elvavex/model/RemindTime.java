package com.elvavex.model;

/**
 * The slot of one reminder: start and end in epoch milliseconds, and the start shown as "HH:mm".
 */
public class RemindTime {
	private final long startTime;
	private final long endTime;
	private final String displayTime;

	public RemindTime(long startTime, long endTime, String displayTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.displayTime = displayTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getDisplayTime() {
		return displayTime;
	}
}
