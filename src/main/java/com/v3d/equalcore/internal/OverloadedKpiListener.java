/*
 * Callbacks signalling that a KPI became overloaded or was restored.
 */
package com.v3d.equalcore.internal;

import com.v3d.equalcore.internal.config.ConfigUpdateListener2;

public interface OverloadedKpiListener {

    void onKpiOverloaded(ConfigUpdateListener2 kpi);

    void onKpiRestored(ConfigUpdateListener2 kpi);
}
