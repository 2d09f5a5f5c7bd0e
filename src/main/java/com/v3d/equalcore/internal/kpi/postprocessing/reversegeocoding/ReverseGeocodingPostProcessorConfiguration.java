/*
 * Decides whether a KPI needs reverse geocoding and creates the processor that performs it. It
 * wraps a protobuf ReverseGeocodingConfiguration in which the retry fields are optional, so the
 * convenience constructor fills in 0 and DEFAULT_MAX_RETRIES. shouldPostProcessKpi accepts a KPI
 * only when its GPS part has coordinates, has no location fields filled and the configuration has
 * not expired. getPostProcessor passes this configuration to the new processor, which returns it
 * in its result.
 */
package com.v3d.equalcore.internal.kpi.postprocessing.reversegeocoding;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingTrackerFile;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorCallback;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorConfiguration;
import com.v3d.postprocessingkpi.proto.model.ReverseGeocodingConfiguration;

import fr.v3d.model.proto.Gps;
import fr.v3d.model.proto.Kpi;

import java.util.List;

public class ReverseGeocodingPostProcessorConfiguration extends KpiPostProcessorConfiguration<ReverseGeocodingPostProcessor> {

    /**
     * Used as the retry limit when the protobuf leaves max_retries unset.
     */
    public static final int DEFAULT_MAX_RETRIES = 5;

    @NonNull
    private final ReverseGeocodingConfiguration mReverseGeocodingConfiguration;

    public ReverseGeocodingPostProcessorConfiguration(int initRetryCount, int maxRetries,
                                                      @Nullable List<KpiPostProcessorConfiguration<?>> dependendConfigurationList, @NonNull ReverseGeocodingConfiguration reverseGeocodingConfiguration) {
        super(initRetryCount, maxRetries, dependendConfigurationList);
        EQLog.d("V3D-KPI-POSTPROCESSING", "init reverse geocoding post process config with retry count : " + reverseGeocodingConfiguration.retry);
        mReverseGeocodingConfiguration = reverseGeocodingConfiguration;
    }

    public ReverseGeocodingPostProcessorConfiguration(@NonNull ReverseGeocodingConfiguration reverseGeocodingConfiguration) {
        // Example: retry and max_retries both unset gives super(0, 5, null), with no dependent
        // configurations.
        this(reverseGeocodingConfiguration.retry != null ? reverseGeocodingConfiguration.retry : 0,
                reverseGeocodingConfiguration.max_retries != null ? reverseGeocodingConfiguration.max_retries : DEFAULT_MAX_RETRIES,
                null,
                reverseGeocodingConfiguration);
    }

    private boolean areMandatoryGpsFieldsMissing(@NonNull Gps gps) {
        return gps.gps_lat == null || gps.gps_lon == null;
    }

    /**
     * True only when all four location fields are null; any one filled means the KPI counts as
     * already geocoded.
     */
    private boolean areReverseLocationFieldsEmpty(@NonNull Gps gps) {
        return gps.address == null && gps.city == null && gps.country_code == null && gps.zip_code == null;
    }

    /**
     * expiration_date is compared with System.currentTimeMillis(), so it is an epoch time in
     * milliseconds; equal times already count as outdated.
     */
    private boolean isNotOutdated() {
        return System.currentTimeMillis() < mReverseGeocodingConfiguration.expiration_date;
    }

    public long getExpirationTimestamp() {
        return mReverseGeocodingConfiguration.expiration_date;
    }


    @Override
    protected boolean shouldPostProcessKpi(@NonNull Kpi kpi) {
        Gps gps = kpi.gps;

        // The null check runs first so the helpers always receive a non-null gps. Example: lat and
        // lon set with city set gives false, and the KPI is skipped.
        return gps != null &&
                !areMandatoryGpsFieldsMissing(gps) &&
                areReverseLocationFieldsEmpty(gps) &&
                isNotOutdated();
    }

    @NonNull
    @Override
    protected ReverseGeocodingPostProcessor getPostProcessor(@NonNull Context context, @NonNull KpiPostProcessingTrackerFile ResultStorage, @NonNull KpiPostProcessorCallback callback, @Nullable KpiAnonymousFilter anonymousFilter) {
        // The anonymous filter is not passed on; this processor does not use it.
        return new ReverseGeocodingPostProcessor(context, ResultStorage, this, callback);
    }

    @Override
    public String toString() {
        return "ReverseGeocodingPostProcessorConfiguration{" +
                "mReverseGeocodingConfiguration=" + mReverseGeocodingConfiguration +
                '}';
    }
}
