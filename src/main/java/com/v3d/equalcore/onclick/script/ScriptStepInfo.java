package com.v3d.equalcore.onclick.script;

import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickInfoStep;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;

/**
 * Class that implements {@link EQOnClickInfoStep} to describe the current step.
 */
public class ScriptStepInfo implements EQOnClickInfoStep {
    /**
     * No setters exist, so the values stay as they were passed to the constructor.
     */
    private int stepIndex;
    private int iteration;
    private EQOnClickStepDetail step;

    /**
     * Constructor
     * @param stepIndex the index of the current step
     * @param iteration the iteration of the current step
     * @param step the step detail
     */
    public ScriptStepInfo(int stepIndex, int iteration, EQOnClickStepDetail step) {
        // Stores the values as given, with no range check on index or iteration.
        this.stepIndex = stepIndex;
        this.iteration = iteration;
        this.step = step;
    }

    @Override
    public int getCurrentIteration() {
        return iteration;
    }

    @Override
    public EQOnClickStepDetail getCurrentStep() {
        // Returns the instance passed in, not a copy.
        return step;
    }

    @Override
    public int getCurrentStepIndex() {
        return stepIndex;
    }
}
