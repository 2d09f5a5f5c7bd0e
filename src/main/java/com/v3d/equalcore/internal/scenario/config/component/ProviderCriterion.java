package com.v3d.equalcore.internal.scenario.config.component;

import com.v3d.equalcore.internal.scenario.settings.components.CriteriaComponent;

/**
 * The configuration of a KPI provider, as a component of the provider manager's criteria.
 */
public interface ProviderCriterion extends CriteriaComponent {
}
