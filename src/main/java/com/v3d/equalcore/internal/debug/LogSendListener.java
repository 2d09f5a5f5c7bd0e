/*
 * Callback giving the traffic size of a sent log, its technical error, or a bare cancellation.
 */
package com.v3d.equalcore.internal.debug;

import com.v3d.equalcore.internal.exception.EQTechnicalException;

/**
 * Told on its looper of the end of a log upload.
 */
public interface LogSendListener {

    void onLogSent(long trafficSize);

    void onLogError(EQTechnicalException technicalException);

    void onLogCancelled();
}
