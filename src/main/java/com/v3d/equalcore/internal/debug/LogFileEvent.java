/*
 * Callback for the outcome of a log upload: success, a technical error, or a cancellation
 * described by a functional exception.
 */
package com.v3d.equalcore.internal.debug;

import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;

/**
 * Result of a log upload.
 */
public interface LogFileEvent {

    void onSuccess();

    void onError(EQTechnicalException technicalException);

    void onCancelled(EQFunctionalException functionalException);
}
