/*
 * Position of a running scenario: iteration number, step index and that step's detail.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

/**
 * Where a running scenario is: its iteration and its step.
 */
public interface EQOnClickInfoStep {

    int getCurrentIteration();

    int getCurrentStepIndex();

    EQOnClickStepDetail getCurrentStep();
}
