package com.v3d.equalcore.internal.provider.status.call;

/**
 * Simple interface to monitor the phone state. The start and stop calls may be called many times depending of the
 * application state, but it has to be properly handled.
 */
public interface CallMonitor
{

    /**
     * Stop the listener. Release any resources required to be executed.
     */
    void stop();

    /**
     * Start the monitor if it is not already running.
     *
     * @return returns true if running.
     */
    boolean isRunning();

}
