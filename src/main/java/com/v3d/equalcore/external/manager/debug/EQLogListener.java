/*
 * Log upload outcome: success, or failure carrying an EQError.
 */
package com.v3d.equalcore.external.manager.debug;

import com.v3d.equalcore.external.exception.EQError;

/**
 * Told of the outcome of an upload of the SDK's logs.
 */
public interface EQLogListener {

    void onSuccess();

    void onFailed(EQError error);
}
