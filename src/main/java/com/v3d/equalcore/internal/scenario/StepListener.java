/*
 * Declares the one accessor through which a step reports its timeout value.
 */
package com.v3d.equalcore.internal.scenario;

/**
 * A step that knows its own timeout; in adaptive mode the scenario sizes the next pause with it.
 */
public interface StepListener {

    int getTimeout();
}
