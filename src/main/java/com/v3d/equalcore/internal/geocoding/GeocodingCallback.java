package com.v3d.equalcore.internal.geocoding;

import com.v3d.equalcore.internal.kpi.EQKpiBase;

/**
 * Use this interface when using a {@link KpiGeocodingManager}.
 */
public interface GeocodingCallback {

    /**
     * Called when a KPI has been successfully geocoded.
     *
     * @param kpi The geocoded KPI
     */
    public void onSuccess(EQKpiBase kpi);

    /**
     * Called when a KPI has failed to be geocoded.
     *
     */
    public void onFailure();
}
