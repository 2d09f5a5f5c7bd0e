/*
 * Callbacks for a voice call step: start with the number and a duration, progress as elapsed
 * duration, stop, and state changes.
 */
package com.v3d.equalcore.external.manager.onclick.steplisteners;

/**
 * Told of the progress of a voice call step.
 */
public interface EQOnClickVoiceStepListener {

    void onVoiceCallStart(String phoneNumber, long duration);

    void onVoiceCallProgress(long currentDuration);

    void onVoiceCallStop();

    void onStateChange(int state);
}
