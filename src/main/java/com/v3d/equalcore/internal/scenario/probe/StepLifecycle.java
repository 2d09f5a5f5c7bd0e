/*
 * Declares pause(), the one callback a step implements to end its work.
 */
package com.v3d.equalcore.internal.scenario.probe;

/**
 * A step whose work ends on its own thread; pause() is called back on the step's looper (through
 * PauseHandler) to finish the KPI and send the result.
 */
public interface StepLifecycle {

	void pause();
}
