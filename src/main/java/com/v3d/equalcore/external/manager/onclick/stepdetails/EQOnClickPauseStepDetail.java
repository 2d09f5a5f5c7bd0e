/*
 * Pause step whose only setting is its time, as an int.
 */
package com.v3d.equalcore.external.manager.onclick.stepdetails;

/**
 * A pause between two steps.
 */
public interface EQOnClickPauseStepDetail extends EQOnClickStepDetail {

    int getTime();
}
