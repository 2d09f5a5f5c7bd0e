package com.v3d.equalcore.internal.geocoding;

import android.location.Address;
import android.location.Geocoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;

import java.io.IOException;
import java.util.List;

/**
 * Wraps a Geocoder and turns its first address result into an EQGpsKpiPart.
 */
public class ReverseGeocoder {

    @NonNull
    private final Geocoder geocoder;

    public ReverseGeocoder(@NonNull Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    /**
     * Does the geocoding of a gps kpi part
     *
     * @param gpsKpiPart The gps kpi part to geocode, copied into the result
     * @param maxAddresses The maximum amount of addresses we want to get
     * @return kpiPart The newly built EQGpsKpiPart, or null if the geocoding failed
     */
    @Nullable
    public EQGpsKpiPart reverseGeocode(@NonNull EQGpsKpiPart gpsKpiPart, int maxAddresses) {

        EQGpsKpiPart kpiPart = null;

        try {
            // Geocoder.getFromLocation blocks and throws IllegalArgumentException for a latitude
            // outside -90..90 or a longitude outside -180..180; that exception is not caught here
            // and reaches the caller.
            List<Address> addresses = geocoder.getFromLocation(gpsKpiPart.getLatitude(), gpsKpiPart.getLongitude(), maxAddresses);

            // Both a null and an empty list count as failure, so the method returns null.
            if (addresses != null && addresses.size() > 0) {
                EQLog.i("V3D-KPI-POSTPROCESSING", "onGeocodingSucceeded");
                kpiPart = new EQGpsKpiPart(gpsKpiPart);
                // Only the first address is used, whatever maxAddresses allows.
                Address address = addresses.get(0);
                EQLog.v("V3D-KPI-POSTPROCESSING", address.toString());
                // getMaxAddressLineIndex is -1 when the address has no lines; the address is then
                // set to an empty string.
                kpiPart.setAddress(address.getMaxAddressLineIndex() >= 0?address.getAddressLine(0):"");
                // Postal code, locality and country code may each be null and are copied as they
                // are.
                kpiPart.setZipCode(address.getPostalCode());
                kpiPart.setCity(address.getLocality());
                kpiPart.setCountryCode(address.getCountryCode());
            }else{
                EQLog.w("V3D-KPI-POSTPROCESSING", "onGeocodingFailed");
            }

        } catch (IOException e) {
            // An IOException from the geocoding service is logged and reported as failure through
            // the null return.
            EQLog.d("V3D-KPI-POSTPROCESSING", "Geocoding failed: " + e.getLocalizedMessage());
        }

        EQLog.i("V3D-KPI-POSTPROCESSING", "return kpiPart : " + kpiPart);
        return kpiPart;
    }
}
