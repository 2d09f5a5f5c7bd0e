/*
 * Callable task run on each periodic round that returns a ServiceResult and can state the device
 * constraints it needs.
 */
package com.misarel.sdk.api.util;

import androidx.work.Constraints;

import com.misarel.sdk.javalib.callbacks.ServiceResult;

import java.util.concurrent.Callable;

/**
 * Work that the SDK's periodic worker runs on each of its rounds.
 */
public interface PeriodicTask extends Callable<ServiceResult> {

    /**
     * What the device must offer for the task to run; by default nothing.
     */
    default Constraints getConstraints() {
        return Constraints.NONE;
    }
}
