package com.v3d.equalcore.internal.scenario.state.storage;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.prefs.PreferencesStore;
import com.v3d.equalcore.internal.scenario.state.ScenarioState;

/**
 * Default behaviour keeps nothing: loads return a fresh state and saves report success.
 */
public abstract class StateStore {

	@NonNull
	PreferencesStore preferences;

	StateStore(@NonNull PreferencesStore preferences) {
		this.preferences = preferences;
	}

	/**
	 * Load the scenario state with the expected identifier.
	 *
	 * @param identifier unique identifier to fetch
	 * @return an instance of ScenarioState, never null
	 */
	@NonNull
	public synchronized ScenarioState loadState(int identifier) {

		// The requested identifier is ignored, so the returned state has identifier -1.
		return new ScenarioState();
	}

	/**
	 * Saves the scenario state for retrieval.
	 *
	 * @param state the state to save
	 * @return true if save was a success, false otherwise
	 */
	public synchronized boolean saveState(ScenarioState state) {
		return true;
	}

}
