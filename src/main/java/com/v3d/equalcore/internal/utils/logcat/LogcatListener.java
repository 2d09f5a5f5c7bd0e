/*
 * Receives each matching raw logcat line together with the time it was read.
 */
package com.v3d.equalcore.internal.utils.logcat;

/**
 * Told of each logcat line that matches its filter.
 */
public interface LogcatListener {

    void onLogLine(long timestamp, String logLine);
}
