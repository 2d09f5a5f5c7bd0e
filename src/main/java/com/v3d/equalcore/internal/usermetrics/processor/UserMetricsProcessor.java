/*
 * Contract for a metric processor that can be started, stopped and read for its current value.
 */
package com.v3d.equalcore.internal.usermetrics.processor;

public interface UserMetricsProcessor {
    Integer getValue();

    void start();
    void stop();
}
