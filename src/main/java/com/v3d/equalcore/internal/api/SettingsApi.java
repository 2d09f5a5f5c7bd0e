/*
 * Declares user toggles for test synchronisation, messages, data reporting at home and in roaming,
 * surveys, location globally or per service mode and type, and WiFi mode, plus a nullable billing
 * period. Each setter returns a boolean result, and each toggle has a matching getter.
 */
package com.v3d.equalcore.internal.api;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;

public interface SettingsApi extends Api {

    boolean isReportDataEnabledInRoaming();

    boolean setTestsSynchronizationEnabled(boolean enable);
    boolean isTestsSynchronizationEnabled();

    boolean setMessageEnable(boolean enable);
    boolean isMessagesEnabled();

    boolean setReportDataEnabledInRoaming(boolean enable);
    boolean isReportDataEnabled();

    boolean setReportDataEnabled(boolean enable);

    boolean isSurveyEnabled();
    boolean setSurveyEnabled(boolean enable);

    boolean setLocationEnabled(boolean enable);
    /**
     * The per-service overload scopes the location setting to one mode and service type.
     */
    boolean setLocationEnabled(EQServiceMode mode, EQService type, boolean enable);
    boolean isLocationEnabled();
    boolean isLocationEnabled(EQServiceMode mode, EQService start);

    @Nullable EQBillingPeriod getBillingPeriod();
    /**
     * Accepts null, matching the nullable getter above.
     */
    boolean setBillingPeriod(@Nullable EQBillingPeriod billingPeriod);
    boolean isWiFiModeEnabled();

    boolean setWiFiModeEnabled(boolean enable);

}
