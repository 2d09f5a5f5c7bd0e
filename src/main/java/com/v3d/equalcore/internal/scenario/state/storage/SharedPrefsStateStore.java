/*
 * Persists each scenario state as six preference entries keyed by field name, an underscore and
 * the state identifier, and reads them back with the same keys. Whether the identifier entry
 * exists decides if a saved state is present; otherwise the base class's fresh default is
 * returned.
 */
package com.v3d.equalcore.internal.scenario.state.storage;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.prefs.PreferencesStore;
import com.v3d.equalcore.internal.scenario.state.ScenarioState;

public class SharedPrefsStateStore extends StateStore {

	public SharedPrefsStateStore(@NonNull PreferencesStore preferences) {
		super(preferences);
	}

	@Override
	public boolean saveState(ScenarioState state) {

		// When the editor is null nothing is written and false is returned.
		SharedPreferences.Editor editor = preferences.edit();

		if (editor != null) {
			editor.putInt(keyFor("identifier", state.getIdentifier()), state.getIdentifier());
			editor.putInt(keyFor("step_index", state.getIdentifier()), state.getStepIndex());
			editor.putInt(keyFor("iteration_index", state.getIdentifier()), state.getIterationIndex());
			editor.putLong(keyFor("scenario_id", state.getIdentifier()), state.getScenarioId());
			editor.putLong(keyFor("next_launch", state.getIdentifier()), state.getNextLaunch());
			editor.putInt(keyFor("retry", state.getIdentifier()), state.getRetry());

			// commit writes synchronously and reports whether the write succeeded.
			return editor.commit();
		}

		return false;
	}

	@NonNull
	@Override
	public ScenarioState loadState(int identifier) {

		String key = keyFor("identifier", identifier);

		if (preferences.contains(key)) {
			// Missing fields fall back to the same defaults as the no-argument ScenarioState,
			// except identifier, which falls back to the requested one.
			return new ScenarioState(
				preferences.getInt(key, identifier),
				preferences.getInt(keyFor("step_index", identifier), 0),
				preferences.getInt(keyFor("iteration_index", identifier), 1),
				preferences.getLong(keyFor("scenario_id", identifier), System.currentTimeMillis()),
				preferences.getLong(keyFor("next_launch", identifier), -1L),
				preferences.getInt(keyFor("retry", identifier), 0)
			);
		}

		return super.loadState(identifier);
	}

	private String keyFor(String parameter, int id) {
		// E.g. step_index for identifier 3 becomes step_index_3, and identifier -1 gives
		// identifier_-1.
		return parameter + '_' + id;
	}

}
