/*
 * Signals that location service is ready for a coverage step.
 */
package com.v3d.equalcore.external.manager.onclick.steplisteners;

/**
 * Told of the progress of a coverage step.
 */
public interface EQOnClickCoverageStepListener {

    void onLocationServiceReady();
}
