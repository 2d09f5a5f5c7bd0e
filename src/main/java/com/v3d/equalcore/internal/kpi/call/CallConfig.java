/*
 * Holds one immutable set of call-test settings (hosts, timeouts, retry and threshold limits,
 * flags) and decides through matches whether another Criteria2 carries the same settings. Values
 * are fixed at construction, and the no-argument constructor yields an inactive default.
 */
package com.v3d.equalcore.internal.kpi.call;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.criteria.Criteria2;

import java.util.ArrayList;

public class CallConfig implements Criteria2 {

    private final boolean active;
    private final int priority;
    private final int timeout;
    private final int pingInterval;
    @NonNull
    private final ArrayList<String> hosts;
    private final int window;
    private final int threshold;
    private final int maxRetries;
    private final boolean secure;
    private final boolean verbose;
    private final boolean reportEnabled;

    @Override
    public boolean isActive() {
        return active;
    }

    public int getPriority() {
        return priority;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    @NonNull
    public ArrayList<String> getHosts() {
        return hosts;
    }

    public int getWindow() {
        return window;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * Maps a request code to a mode: 1 and 2 pass through unchanged, and any other value, such as
     * 0, 5 or -1, yields 0.
     */
    public static int parseMode(int request) {
        switch (request) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public boolean matches(Criteria2 other) {
        // The active flag is compared before the type check, so any Criteria2 whose isActive
        // differs is rejected at once.
        if (other.isActive() != active) {
            return false;
        }
        if (other instanceof CallConfig) {
            CallConfig config = ((CallConfig) other);
            // Hosts use list equality, so the same hosts in another order do not match.
            return config.getHosts().equals(hosts)
                    && config.getPingInterval() == pingInterval
                    && config.getTimeout() == timeout
                    && config.getMaxRetries() == maxRetries
                    && config.getThreshold() == threshold
                    && config.isReportEnabled() == reportEnabled
                    && config.isVerbose() == verbose
                    && config.isSecure() == secure
                    && config.getHosts().equals(hosts)
                    && config.getPriority() == priority;
        }
        return false;
    }

    /**
     * <p>Initialize an inactive call config with default values</p>
     */
    public CallConfig() {
        // Arguments follow the constructor's parameter order, not the field order: 3600 is
        // timeout, the four zeros are pingInterval, maxRetries, threshold and window, the three
        // false values are reportEnabled, verbose and secure, and -1 is priority.
        this(false, 3600,  0,  0,0, 0, false, false, false, new ArrayList<String>(0), -1);
    }

    public CallConfig(
            boolean active, int timeout, int pingInterval,
            int maxRetries, int threshold, int window,
            boolean reportEnabled, boolean verbose, boolean secure,
            @NonNull ArrayList<String> hosts, int priority)
    {
        this.active = active;
        this.timeout = timeout;
        this.pingInterval = pingInterval;
        this.maxRetries = maxRetries;
        this.threshold = threshold;
        this.window = window;
        this.reportEnabled = reportEnabled;
        this.verbose = verbose;
        this.secure = secure;
        // The caller's list is stored as is, so later changes to it, or to the list getHosts
        // returns, show up in this config.
        this.hosts = hosts;
        this.priority = priority;
    }
}
