/*
 * Holds two insertion-ordered maps from event id to ScenarioConfig2, a main one and a fallback
 * one, together with a roaming mode and an enabled flag. Lookups by id never return null: a
 * missing id yields a new ScenarioConfig2 built with -1. matches always returns false, so two of
 * these criteria never count as the same.
 */
package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RoamingScenarioCriterion implements Criteria2 {

    @NonNull
    private final LinkedHashMap<Integer, ScenarioConfig2> scenariosById;

    @NonNull
    private final LinkedHashMap<Integer, ScenarioConfig2> fallbackScenarios;

    private final boolean enabled;

    @NonNull
    private RoamingMode roamingMode;

    @NonNull
    public ScenarioConfig2 getFallbackScenario(int eventId) {
        // The fallback map is read twice; on a miss a new object is made on each call, so two
        // misses return distinct instances.
        return fallbackScenarios.get(eventId) == null?
                new ScenarioConfig2(-1) : fallbackScenarios.get(eventId);
    }

    @NonNull
    public ScenarioConfig2 getScenario(int eventId) {
        ScenarioConfig2 result = scenariosById.get(eventId);
        return result == null? new ScenarioConfig2(-1) : result;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    @Override
    public boolean matches(Criteria2 criteria) {
        return false;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @NonNull
    public List<ScenarioConfig2> getFallbackScenarioList() {
        // Copies the values in insertion order, so changing the returned list leaves the map
        // unchanged.
        return new ArrayList<>(fallbackScenarios.values());
    }

    @NonNull
    public List<ScenarioConfig2> getScenarioList() {
        return new ArrayList<>(scenariosById.values());
    }

    @NonNull
    public LinkedHashMap<Integer, ScenarioConfig2> getFallbackScenarioMap() {
        // Unlike getFallbackScenarioList, this returns the stored map itself.
        return fallbackScenarios;
    }

    public RoamingScenarioCriterion(boolean agentEnabled, boolean moduleEnabled, @NonNull RoamingMode roamingMode,
                                    @NonNull LinkedHashMap<Integer, ScenarioConfig2> scenariosById,
                                    @NonNull LinkedHashMap<Integer, ScenarioConfig2> fallbackScenarios) {
        this.enabled = agentEnabled;
        this.roamingMode = roamingMode;
        // Both maps are kept by reference, so their insertion order is the order the list getters
        // return.
        this.scenariosById = scenariosById;
        this.fallbackScenarios = fallbackScenarios;
    }
}
