package com.v3d.equalcore.external.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.alerting.data.EQVolumeResultAlerting;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;

/**
 * Manager that will record usage of apps
 */
public interface EQApplicationVolumeAlertingManager extends EQManagerInterface {


    /**
     * Clear database of application volume
     *
     * @return true if all data were cleared, false otherwise
     */
    boolean clearApplicationVolumeData(long excludeModuleAge);

    /**
     * Get data usage of application depending types (MOBILE, WIFI, ROAMING) for the given alert.
     *
     * @param abstractAlert alert to consider
     *
     * @return EQVolumeResult
     */
    @NonNull
    EQVolumeResultAlerting getDataUsagePerTypes(@NonNull AbstractAlert abstractAlert);

}
