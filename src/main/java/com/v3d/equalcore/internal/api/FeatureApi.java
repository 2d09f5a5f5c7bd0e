/*
 * Declares KPI controls: a status setting per id and user, overload customisation with optional
 * cache invalidation, activation and deactivation by customisation key, and prefix-scoped values,
 * plus HTTP-encryption and Lambert2 flags. Each KPI mutator returns a boolean.
 */
package com.v3d.equalcore.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.EQKpiOverloadInterface;

public interface FeatureApi extends Api {
    boolean setKpiSetting(String kpiStatusKey, int id, @NonNull String username);
    /**
     * The version may be null here and in the activate and deactivate calls.
     */
    boolean enableKpiOverload(@NonNull String customisationKey,
                              @NonNull EQKpiOverloadInterface kpiCustomisation,
                              boolean invalidateCache, @Nullable Integer version);

    boolean activateKpi(@NonNull String customisationKey, @Nullable Integer version);

    boolean deactivateKpi(@NonNull String customisationKey, @Nullable Integer version);

    boolean setKpiValue(String key, int intPrefixValue);

    /**
     * Get the current value of a kpi
     * @param key key of kpi
     * @return current value of kpi
     */
    @Nullable
    String getKpiValue(String key, int intPrefixCurrentstatus);

    boolean isHttpEncryptionEnabled();


    boolean isLambert2Enabled();

    /**
     * Unlike the KPI calls, this setter returns no result.
     */
    void setLambert2Enabled(boolean lambert2Enabled);

}
