/*
 * Turns the operating system's location state into an EQLocationStatus by asking the system
 * LocationManager whether the GPS and network providers are enabled. A single static method logs
 * both flags and picks one of four values from them, or NOT_AVAILABLE when no location service is
 * returned.
 */
package com.v3d.equalcore.internal.provider.location;

import android.content.Context;
import android.location.LocationManager;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;

public class LocationStatusHelper {

    /**
     * Provide an EQLocationStatus of a OS Location State
     *
     * @param pContext Application Context
     * @return EQLocationStatus
     */
    public static EQLocationStatus getLocationStatus(@NonNull Context pContext) {

        // The service is always fetched from the application context, whatever kind of context the
        // caller passes in.
        LocationManager lLocationManager = (LocationManager) pContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // getSystemService can return null, and that case skips the provider checks and ends at
        // NOT_AVAILABLE rather than DISABLE_BY_OS.
        if (lLocationManager != null) {
            boolean lIsGpsProviderEnable = lLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean lIsNetworkProviderEnable = lLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            EQLog.i("V3D-EQ-GLS", "GPS PROVIDER:" + lIsGpsProviderEnable + ", Network PROVIDER:" + lIsNetworkProviderEnable);

            //Both are activated
            if (lIsGpsProviderEnable && lIsNetworkProviderEnable) {

                // The four branches cover every pair of flags: for example GPS true and network
                // false gives GPS_ONLY, and both false gives DISABLE_BY_OS.
                return EQLocationStatus.BOTH;

            } else if (lIsGpsProviderEnable) {
                //Only GPS enable
                return EQLocationStatus.GPS_ONLY;

            } else if (lIsNetworkProviderEnable) {
                //Only Network enable
                return EQLocationStatus.NETWORK_ONLY;

            } else {
                //If none
                return EQLocationStatus.DISABLE_BY_OS;

            }
        }

        return EQLocationStatus.NOT_AVAILABLE;
    }
}
