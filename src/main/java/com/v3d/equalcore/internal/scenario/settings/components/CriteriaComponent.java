/*
 * Marks a criteria component, exposing only whether its configuration is active.
 */
package com.v3d.equalcore.internal.scenario.settings.components;

/**
 * One component of a {@link com.v3d.equalcore.internal.scenario.criteria.ComponentCriteria}: the
 * configuration of one KPI provider, looked up by its class.
 */
public interface CriteriaComponent {

    boolean isActive();
}
