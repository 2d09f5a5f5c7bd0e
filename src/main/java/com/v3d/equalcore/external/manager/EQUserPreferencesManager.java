/*
 * Each choice is a boolean getter and setter pair; location exists both globally and per service
 * mode and service.
 */
package com.v3d.equalcore.external.manager;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;

/**
 * The user's choices: collection, roaming, Wi-Fi only, location and tests synchronisation.
 */
public interface EQUserPreferencesManager extends EQManagerInterface {

    boolean isReportDataEnabled();

    void setReportDataEnabled(boolean enabled);

    /**
     * Same name as the agent manager's query, but only this one has a setter.
     */
    boolean isReportDataEnabledInRoaming();

    void setReportDataEnabledInRoaming(boolean enabled);

    boolean isWiFiModeEnabled();

    void setWiFiModeEnabled(boolean enabled);

    boolean isLocationEnabled();

    void setLocationEnabled(boolean enabled);

    /**
     * Takes the mode first and the service second, the reverse order of
     * EQAgentInformationManager.isLocationEnabledFromConfiguration.
     */
    boolean isLocationEnabled(EQServiceMode mode, EQService service);

    void setLocationEnabled(EQServiceMode mode, EQService service, boolean enabled);

    boolean isTestsSynchronizationEnabled();

    void setTestsSynchronizationEnabled(boolean enabled);
}
