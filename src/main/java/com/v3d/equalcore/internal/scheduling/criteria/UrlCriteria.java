/*
 * Holds an enabled switch, a count, an interval and an optional URL alongside its
 * ScheduleCriteria, and always reports itself as not GPS-based.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.net.URL;

public class UrlCriteria implements Criteria2 {


    @NonNull
    private final ScheduleCriteria criteria;
    private final boolean enabled;
    private final int count;
    private final int interval;
    @Nullable private URL url;

    /**
     * The URL may be null and is stored as given; the other values are stored without any check.
     */
    public UrlCriteria(@NonNull ScheduleCriteria criteria, boolean enabled, int count, int interval, @Nullable URL url) {
        this.criteria = criteria;
        this.enabled = enabled;
        this.count = count;
        this.interval = interval;
        this.url = url;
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

    /**
     * Returns null when the instance was built with a null URL, so callers must check before using
     * it.
     */
    public URL getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
