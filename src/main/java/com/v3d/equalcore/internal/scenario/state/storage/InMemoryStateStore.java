/*
 * Keeps the base store's behaviour unchanged: each load returns a fresh default state and each
 * save reports success without storing anything.
 */
package com.v3d.equalcore.internal.scenario.state.storage;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.prefs.PreferencesStore;

public class InMemoryStateStore extends StateStore {

	public InMemoryStateStore(@NonNull PreferencesStore preferences) {
		super(preferences);
	}

}
