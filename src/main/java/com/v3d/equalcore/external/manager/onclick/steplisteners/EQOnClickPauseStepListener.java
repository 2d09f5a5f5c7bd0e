/*
 * Reports pause progress as an int percentage.
 */
package com.v3d.equalcore.external.manager.onclick.steplisteners;

/**
 * Told of the progress of a pause.
 */
public interface EQOnClickPauseStepListener {

    void onPauseProgress(int percent);
}
