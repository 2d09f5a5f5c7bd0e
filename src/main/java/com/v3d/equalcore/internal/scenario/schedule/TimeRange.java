package com.v3d.equalcore.internal.scenario.schedule;

/**
 * Times are in milliseconds and the end is derived, e.g. start 1000 and duration 500 end at 1500.
 */
public final class TimeRange {

	private final long startTime;
	private final long duration;

	public TimeRange(long startTime, long duration) {
		this.startTime = startTime;
		this.duration = duration;
	}

	/** Gets the duration in milliseconds. */
	public long getDuration() {
		return duration;
	}

	/** Gets the end time of the range. */
	public long getEndTime() {
		return startTime + duration;
	}

	/** Gets the start time of the range. */
	public long getStartTime() {
		return startTime;
	}

}
