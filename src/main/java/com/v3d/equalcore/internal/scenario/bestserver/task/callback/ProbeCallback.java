package com.v3d.equalcore.internal.scenario.bestserver.task.callback;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.step.shooter.bestserver.sockets.exceptions.ServerSocketException;

import java.net.URL;

/**
 * onSetupDone fires only for HTTP 200. Every other status and every I/O failure goes to onError.
 */
public interface ProbeCallback {

    /**
     * Called when a socket gets a 200 Http status code.
     *
     * @param hostName The URL of the target.
     * @param setupTime Time (ms) from just before the request was sent until the status was read.
     */
    void onSetupDone(@NonNull URL hostName, long setupTime);

    /**
     * Called in case of an error while probing the target.
     *
     * @param url The URL of the target.
     * @param e The error that occurred.
     */
    void onError(@NonNull URL url, ServerSocketException e);
}
