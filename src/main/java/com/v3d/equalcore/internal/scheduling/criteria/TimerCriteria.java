/*
 * Holds timing settings for a scheduled run: start-immediately and from-filter-time switches, a
 * limit, a count, an interval and a timeout. It always reports itself as not GPS-based.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class TimerCriteria implements Criteria2 {

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    private final boolean startImmediately;

    private final boolean fromFilterTime;

    private final int limit;

    private final int count;

    private final int interval;

    private final int timeout;

    public TimerCriteria(boolean startImmediately, boolean fromFilterTime, int limit, int count, int interval, int timeout, @NonNull ScheduleCriteria criteria) {
        this.startImmediately = startImmediately;
        this.fromFilterTime = fromFilterTime;
        this.limit = limit;
        this.count = count;
        this.interval = interval;
        this.timeout = timeout;
        this.criteria = criteria;
    }

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return criteria;
    }

    @Override
    public boolean isGpsBased() {
        return false;
    }

    public int getCount() {
        return count;
    }

    public int getInterval() {
        return interval;
    }

    public int getLimit() {
        return limit;
    }

    public boolean isStartImmediately() {
        return startImmediately;
    }

    public boolean isFromFilterTime() {
        return fromFilterTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public TimerCriteria() {
        // Defaults follow the constructor's argument order: startImmediately false, fromFilterTime
        // true, limit 100, then -1 for count, interval and timeout.
        this(false, true, 100,-1, -1, -1, new ScheduleCriteria());
    }
}
