package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.Nullable;

import java.net.URL;

/**
 * Range between min and max with an optional URL
 */
public class UrlRangeCriteria implements Criteria2 {

    /**
     * true if this object is enabled or not
     */
    private final boolean enabled;
    /**
     * min value
     */
    private final int min;
    /**
     * max value
     */
    private final int max;
    /**
     * The url
     */
    @Nullable
    private final URL url;

    /**
     * Construct Url range criteria with given params
     */
    public UrlRangeCriteria(boolean enabled, int min, int max, @Nullable URL url) {
        // min and max are stored unchecked, so min may exceed max.
        this.enabled = enabled;
        this.min = min;
        this.max = max;
        this.url = url;
    }
    /**
     * Construct with default values
     */
    public UrlRangeCriteria() {
        // Default state: disabled, range 0 to 5, no URL.
        this(false, 0, 5, null);
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public boolean matches(Criteria2 that) {
        if (this == that)
            return true;
        // Exact class check: a subclass instance never matches, and null gives false.
        if (that == null || UrlRangeCriteria.class != that.getClass())
            return false;

        UrlRangeCriteria urlRangeCriteria = (UrlRangeCriteria) that;

        if (enabled != urlRangeCriteria.enabled)
            return false;
        if (min != urlRangeCriteria.min)
            return false;
        if (max != urlRangeCriteria.max)
            return false;

        // Two null URLs match. Non-null URLs are compared with URL.equals, which may resolve host
        // names and so block on network access.
        return url != null ? url.equals(urlRangeCriteria.url) : urlRangeCriteria.url == null;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Nullable
    public URL getUrl() {
        return url;
    }
}
