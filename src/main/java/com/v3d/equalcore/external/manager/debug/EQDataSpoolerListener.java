/*
 * Upload outcome: sent, nothing waiting to send, or failed with an EQError.
 */
package com.v3d.equalcore.external.manager.debug;

import com.v3d.equalcore.external.exception.EQError;

/**
 * Told of the outcome of an upload of the SDK's spooled data.
 */
public interface EQDataSpoolerListener {

    void onSuccess();

    void onNoDataToSend();

    void onFailed(EQError error);
}
