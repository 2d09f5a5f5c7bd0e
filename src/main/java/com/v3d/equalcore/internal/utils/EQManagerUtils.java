package com.v3d.equalcore.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiStatusReader;

/**
 * Static checks that gate a request on the current WiFi and roaming state and report each refusal
 * as its own exception type.
 */
public class EQManagerUtils {


    /**
     * Method to check connectivity status against request.
     * @param pContext A {@link Context} to use
     * @param pKpiProviderService The {@link KpiProviderService} to use
     * @param pIsWiFiRequired Indicates if internet should be through Wifi or not. Set to false to check without wifi
     * @param pRoamingMode The desired {@link RoamingMode} or {@link RoamingMode#OFF} if user want to avoid measure while user use any roaming mode
     * @return true if everything is valid, exception otherwise.
     * @throws WiFiModeEnabledException If wifi have to be used but it's not available
     * @throws RoamingModeEnabledException If the roaming mode is not the same as the one used in this request or OFF if mode is used not at all
     */
    public static boolean checkConnectivity(@NonNull Context pContext,
                                            @NonNull KpiProviderService pKpiProviderService,
                                            boolean pIsWiFiRequired,
                                            @NonNull RoamingMode pRoamingMode) throws WiFiModeEnabledException, RoamingModeEnabledException {

        // Get wifi status
        EQWiFiStatus wiFiStatus = new WifiStatusReader(pContext).getSnapshot().getStatus();

        // Get connectivity from kpi service (without provider)
        EQRadioKpiPart radioComposite = pKpiProviderService.fillKpi2(new EQRadioKpiPart());
        // The network status comes from a radio KPI part the service fills in, not from a WiFi or
        // roaming provider.
        EQNetworkStatus currentState = radioComposite.getNetworkStatus();

        // The decision is kept in a method that takes plain values so it can be tested without a
        // Context or a provider service.
        return validateConnectivityState(wiFiStatus, pIsWiFiRequired, currentState, pRoamingMode);
    }

    /**
     * Internal method to check connectivity status against request.
     * @param pWifiStatus the {@link EQWiFiStatus} we have to check
     * @param pIsWifiRequired indicates if Wifi is required or not
     * @param pCurrentNetState the {@link EQNetworkStatus} we have to check
     * @param pRoamingMode the {@link RoamingMode} to check
     * @return true if we pass all requirements, exception otherwise.
     * @throws WiFiModeEnabledException If wifi have to be used but it's not available
     * @throws RoamingModeEnabledException If the roaming mode is not the same as the one used in this request
     */
    @VisibleForTesting
    static boolean validateConnectivityState(EQWiFiStatus pWifiStatus,
                                              boolean pIsWifiRequired,
                                             @NonNull EQNetworkStatus pCurrentNetState,
                                             @NonNull RoamingMode pRoamingMode) throws WiFiModeEnabledException, RoamingModeEnabledException {

        // WiFi is required, so the WiFi state must be CONNECTED
        if (pWifiStatus != EQWiFiStatus.CONNECTED && pIsWifiRequired) {
            // The WiFi rule is checked before roaming, so when both fail the caller gets the WiFi
            // exception. A null WiFi status counts as not connected.
            throw new WiFiModeEnabledException();
        }

        // Check roaming
        if (pCurrentNetState == EQNetworkStatus.ROAMING || pCurrentNetState == EQNetworkStatus.ROAMING_INTERNATIONAL) {// This means that we are using Roaming

            // Roaming is not allowed, or only allowed through a connected WiFi
            if (pRoamingMode == RoamingMode.OFF || (pRoamingMode == RoamingMode.WIFI_ONLY && pWifiStatus != EQWiFiStatus.CONNECTED)) {
                // Only ROAMING and ROAMING_INTERNATIONAL trigger this check. OFF always refuses.
                // WIFI_ONLY passes only with WiFi CONNECTED. Any other mode lets roaming through.
                throw new RoamingModeEnabledException();
            }
        }
        // Failure is reported only by exception, so this method never returns false.
        return true;

    }

    /**
     * An exception indicates that desired state need wifi connection and there is something wrong
     */
    public static class WiFiModeEnabledException extends EQFunctionalException {
        WiFiModeEnabledException() {
            // The constructor is package-private, so only code in this package can raise this
            // exception.
            super(2001, "WiFi mode enabled");
        }
    }

    /**
     * An exception indicates that desired state doesn't have same roaming parameters and there is something wrong
     */
    public static class RoamingModeEnabledException extends EQFunctionalException {
        RoamingModeEnabledException() {
            // The constructor is package-private, so only code in this package can raise this
            // exception.
            super(2004, "Roaming mode enabled");
        }
    }

}
