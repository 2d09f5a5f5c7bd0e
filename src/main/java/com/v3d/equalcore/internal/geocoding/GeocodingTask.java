package com.v3d.equalcore.internal.geocoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;

/**
 * This class is designed to be called
 * by a {@link KpiGeocodingManager}
 * Its main role is to geocode a KPI passed as argument
 */
public class GeocodingTask implements Runnable {

    /**
     * Used to do the Geocoding
     */
    @NonNull
    private final ReverseGeocoder reverseGeocoder;

    /**
     * KPI to be georeferenced
     */
    @NonNull
    private EQKpiBase kpi;

    /**
     * Callback used to signal the succes or failure of the task
     */
    @Nullable
    private GeocodingCallback callback = null;

    /**
     * Constructor
     *
     * @param reverseGeocoder Reverse geocoder to do the geocoding
     * @param kpi The KPI to georeference
     * @param callback The callback to use
     */
    public GeocodingTask(@NonNull ReverseGeocoder reverseGeocoder, @NonNull EQKpiBase kpi, @Nullable GeocodingCallback callback) throws IllegalArgumentException {
        // The callback is required: setCallback throws IllegalArgumentException on null, so a task
        // is never built without one.
        this.kpi = kpi;
        this.reverseGeocoder = reverseGeocoder;
        this.setCallback(callback);
    }

    /**
     * Set a callback to get Geocoding results
     *
     * @param callback a GeocodingCallback
     */
    public void setCallback(@Nullable GeocodingCallback callback) throws IllegalArgumentException{
        // Null is rejected so that run can always report its result.
        if (callback == null) {
            throw new IllegalArgumentException("You must pass a valid GeocodingCallback");
        } else {
            this.callback = callback;
        }
    }

    @Override
    public void run() {
        // This blocks on the Geocoder lookup, so the task is meant to run on the executor thread,
        // not the main thread.
        EQLog.i("V3D-EQ-GEOCODING-TASK", "run");

        // We just use 1 address
        EQGpsKpiPart kpiPart = reverseGeocoder.reverseGeocode(kpi.getGpsInfos(), 1);

        // On success the KPI's GPS part is replaced by the newly built part carrying the address
        // fields; on failure the KPI is left untouched.
        if (kpiPart != null) {
            EQLog.i("V3D-EQ-GEOCODING-TASK", "onGeocodingSucceeded");
            kpi.setGpsInfos(kpiPart);

            if (callback != null) callback.onSuccess(kpi);

        }else {
            EQLog.w("V3D-EQ-GEOCODING-TASK", "onGeocodingFailed");
            if (callback != null) callback.onFailure();

        }
    }
}
