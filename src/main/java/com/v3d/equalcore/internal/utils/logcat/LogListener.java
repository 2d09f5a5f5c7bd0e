/*
 * Receives each matching logcat message together with the time it was read.
 */
package com.v3d.equalcore.internal.utils.logcat;

/**
 * Told of each logcat message that matches its filter.
 */
public interface LogListener {

    void onLog(long timestamp, String message);
}
