package com.v3d.equalcore.internal.spooler;

import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;

/**
 * onNoDataToSend is separate from onSuccess, so an empty spooler can be told apart from a finished
 * upload.
 */
public interface SpoolSendResultListener {
    /**
     * Called when all the spooler data have been correctly sent
     */
    void onSuccess();

    /**
     * Called on technical error
     * @param exception Returned exception
     */
    void onTechnicalError(EQTechnicalException exception);

    /**
     * Called on functional error
     * @param exception Returned exception
     */
    void onFunctionalError(EQFunctionalException exception);

    /**
     * Called when there is no data in spooler to send
     */
    void onNoDataToSend();
}
