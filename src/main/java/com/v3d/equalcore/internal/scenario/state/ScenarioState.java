/*
 * Immutable snapshot of a scenario's progress: its identifier, the current step and iteration, its
 * scenario id, the next planned launch time and the retry count. The no-argument constructor gives
 * the fresh default: identifier -1, step 0, iteration 1, scenario id taken from the current time,
 * next launch -1 and no retries.
 */
package com.v3d.equalcore.internal.scenario.state;

public final class ScenarioState {

	private final int mIdentifier;

	private final int mStepIndex;

	private final int mIterationIndex;

	private final long mScenarioId;

	private final long mNextLaunch;

	private final int mRetry;

	public ScenarioState() {
		this(-1, 0, 1, System.currentTimeMillis(), -1, 0);
	}

	public int getIdentifier() {
		return mIdentifier;
	}

	public int getIterationIndex() {
		return mIterationIndex;
	}

	public long getNextLaunch() {
		return mNextLaunch;
	}

	public int getRetry() {
		return mRetry;
	}

	public long getScenarioId() {
		return mScenarioId;
	}

	public int getStepIndex() {
		return mStepIndex;
	}

	@Override
	public String toString() {
		return "ScenarioState{" +
			"mIdentifier=" + mIdentifier +
			", mStepIndex=" + mStepIndex +
			", mIterationIndex=" + mIterationIndex +
			", mScenarioId=" + mScenarioId +
			", mNextLaunch=" + mNextLaunch +
			", mRetry=" + mRetry +
			'}';
	}

	public ScenarioState(int identifier, int stepIndex, int iterationIndex, long scenarioId, long nextLaunch, int retry) {
		this.mIdentifier = identifier;
		this.mStepIndex = stepIndex;
		this.mIterationIndex = iterationIndex;
		this.mScenarioId = scenarioId;
		this.mNextLaunch = nextLaunch;
		this.mRetry = retry;
	}

}
