/*
 * A single callback for a web step, told each new URL.
 */
package com.v3d.equalcore.external.manager.onclick.steplisteners;

/**
 * Told of the progress of a web step.
 */
public interface EQOnClickWebStepListener {

    void onUrlChanged(String url);
}
