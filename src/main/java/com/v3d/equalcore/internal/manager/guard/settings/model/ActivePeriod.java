/*
 * Immutable weekly time window, where each value has three getters with different names that all
 * return the same field.
 */
package com.v3d.equalcore.internal.manager.guard.settings.model;

/**
 * A weekly period in which collection is active: a weekday (Calendar.DAY_OF_WEEK) and a start and
 * an end time of that day ("HH:mm").
 */
public class ActivePeriod {

    private final int weekday;
    private final String start;
    private final String end;

    /**
     * Stores the values as given: neither the weekday range nor the "HH:mm" format is checked
     * here, so code parsing start or end must cope with bad text.
     */
    public ActivePeriod(int weekday, String start, String end) {
        this.weekday = weekday;
        this.start = start;
        this.end = end;
    }

    public int getWeekday() {
        return weekday;
    }

    public int getDay() {
        return weekday;
    }

    public int getDayOfWeek() {
        return weekday;
    }

    public String getStart() {
        return start;
    }

    public String getStartTime() {
        return start;
    }

    public String getPeriodStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getEndTime() {
        return end;
    }

    public String getPeriodEnd() {
        return end;
    }
}
