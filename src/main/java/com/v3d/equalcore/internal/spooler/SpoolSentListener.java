package com.v3d.equalcore.internal.spooler;

import com.v3d.equalcore.internal.exception.EQTechnicalException;

/**
 * This class is the interface used by the Spooler to send notification
 * of its processing.
 */
public interface SpoolSentListener {

    /**
     * Method called when the Spooler has finished sending one or more data.
     *
     * @param byteCount - the number of data byte actually sent.
     */
    void onBytesSent(long byteCount);

    /**
     * Method called if an internal error happened while loading spooler data.
     *
     * @param exception - the error that happened
     */
    void onTechnicalError(EQTechnicalException exception);
}
