/*
 * Reverse-geocodes the GPS part of a tracked KPI on a worker thread and writes the resolved
 * location back into the tracker file. getCallable reads the GPS protobuf from the tracker,
 * converts it to an EQGpsKpiPart and wraps it, together with a platform Geocoder, in a
 * GeocodingCallableTask. When the task runs, it resolves at most one address, converts the result
 * back to protobuf and passes it to the inherited update(). internalUpdate builds the replacement
 * tracker and only swaps in the new GPS part when it carries both coordinates.
 */
package com.v3d.equalcore.internal.kpi.postprocessing.reversegeocoding;

import android.content.Context;
import android.location.Geocoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.geocoding.ReverseGeocoder;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessingTrackerFile;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessor;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorCallback;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorConfiguration;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorResult;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.GpsPojoAdapter;
import com.v3d.postprocessingkpi.proto.model.PostProcessingTracker;

import fr.v3d.model.proto.Gps;

import java.util.Locale;
import java.util.concurrent.Callable;

public class ReverseGeocodingPostProcessor extends KpiPostProcessor<ReverseGeocodingPostProcessorConfiguration, Gps> {

    private String TAG = "V3D-KPI-POSTPROCESSING";

    @NonNull
    private final Context mContext;

    public ReverseGeocodingPostProcessor(@NonNull Context context, @NonNull KpiPostProcessingTrackerFile kpiPostProcessingTrackerFile, @NonNull ReverseGeocodingPostProcessorConfiguration configuration, @NonNull KpiPostProcessorCallback callback) {
        super(kpiPostProcessingTrackerFile, configuration, callback);
        mContext = context;
    }

    /**
     * Only latitude and longitude are checked, so a result that has address fields but no
     * coordinates still counts as empty.
     */
    private boolean isNotEmpty(Gps gps) {
        return gps.gps_lat != null && gps.gps_lon != null;
    }

    @Override
    protected Callable<KpiPostProcessorResult> getCallable() {
        // The tracker is read when the callable is built, so the task works on the GPS values as
        // they were at this point, not when it later runs.
        PostProcessingTracker tracker = mKpiPostProcessingTrackerFile.getPostProcessingTracker();
        EQGpsKpiPart kpi = new GpsPojoAdapter().generateKpiFromProtocolBuffer(tracker.kpi.gps);

        // The device's default locale is passed to the Geocoder, so the address strings it returns
        // follow the device language.
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        ReverseGeocoder reverseGeocoder = new ReverseGeocoder(geocoder);
        return new GeocodingCallableTask(reverseGeocoder, kpi);
    }

    @NonNull
    @Override
    protected PostProcessingTracker internalUpdate(@NonNull Gps kpi) {
        EQLog.v(TAG, "updateInternal() with Gps infos : " + kpi);
        PostProcessingTracker postProcessingTracker = mKpiPostProcessingTrackerFile.getPostProcessingTracker();
        // The default is an unchanged rebuild of the current tracker, so an empty geocoding result
        // leaves the stored GPS part as it was.
        PostProcessingTracker newTracker = postProcessingTracker.newBuilder().build();

        if (isNotEmpty(kpi)) {
            // Nested builders replace only the gps field of the kpi; every other kpi and tracker
            // field is carried over.
            newTracker = postProcessingTracker.newBuilder().kpi(postProcessingTracker.kpi.newBuilder().gps(kpi).build()).build();
        }

        EQLog.v(TAG, "Will return post processing tracker :" + newTracker);

        return newTracker;
    }

    /**
     * A non-static inner class, so call() can use the outer processor's update(), tracker file and
     * configuration.
     */
    public class GeocodingCallableTask implements Callable<KpiPostProcessorResult> {

        private static final String TAG = "V3D-KPI-POSTPROCESSING";
        /**
         * Only the first address match is requested from the geocoder.
         */
        private static final int MAX_ADDRESSES = 1;

        @NonNull
        private final ReverseGeocoder mReverseGeocoder;
        @Nullable
        private final EQGpsKpiPart mGpsKpiPart;

        GeocodingCallableTask(@NonNull ReverseGeocoder reverseGeocoder, @Nullable EQGpsKpiPart kpi) {
            mReverseGeocoder = reverseGeocoder;
            mGpsKpiPart = kpi;
        }

        @Override
        public KpiPostProcessorResult call() throws Exception {
            // The thread id is appended to the name so that log lines from concurrent tasks can be
            // told apart.
            Thread.currentThread().setName("reversegeocoding_post_processor_thread_" + Thread.currentThread().getId());
            EQLog.v(TAG, "ReverseGeocoding post process task will execute, try to reverse geocode Gps info : " + mGpsKpiPart);

            // When there is no GPS part, this empty part is still converted and passed to update
            // rather than skipping the update.
            EQGpsKpiPart reverseGeocodeKpi = new EQGpsKpiPart();

            if (mGpsKpiPart != null) {
                reverseGeocodeKpi = mReverseGeocoder.reverseGeocode(mGpsKpiPart, MAX_ADDRESSES);
            }

            Gps reverseGeocodeGps = new GpsPojoAdapter().generateProtocolBufferFromKpi(reverseGeocodeKpi);

            update(reverseGeocodeGps);

            // Reads the tracker file again after update so the log shows the stored kpi.
            EQLog.v(TAG, "Updated kpi : " + mKpiPostProcessingTrackerFile.getPostProcessingTracker().kpi);

            return new KpiPostProcessorResult(mKpiPostProcessingTrackerFile, ReverseGeocodingPostProcessor.this, mConfiguration);
        }
    }

}
