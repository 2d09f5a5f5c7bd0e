/*
 * Collects location and activity extras for a voice KPI through one location request per call. The
 * request's callbacks complete the KPI's activity and GPS parts in place when those parts already
 * exist. When the request finishes, the GPS extra is marked collected and the KPI is offered to
 * VoiceKpiSender, which sends it only if radio collection is also marked done.
 */
package com.v3d.equalcore.internal.provider.impl.voice;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.mapping.activity.ActivityMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsKpiMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsRequestHelper;

public class VoiceLocationCollector {

    public VoiceLocationCollector(@NonNull Context context, @NonNull GpsConfiguration gpsConfiguration,
                                  @NonNull KpiProviderService kpiProvider, @NonNull VoiceKpiSender kpiSender,
                                  @NonNull Looper looper) {
        this.gpsConfiguration = gpsConfiguration;
        this.kpiProvider = kpiProvider;
        // The location client comes from the provider service rather than a parameter, so
        // startInternal() must be available when this object is built.
        this.locationClient = kpiProvider.startInternal().getLocationClient();

        this.kpiSender = kpiSender;
        this.looper = looper;
    }

    public synchronized void collectExtraInfo(@NonNull final EQVoiceKpi kpi){
        // The lock covers only building and adding the request; the callbacks below run later and
        // update the same kpi object outside it.
        LocationRequest request = GpsRequestHelper.createRequest(locationClient, gpsConfiguration, looper, new LocationRequest.Callback() {

            /**
             * Called whenever a new activity is received.
             */
            @Override
            public void onNewActivityInformation(@NonNull ActivityInformation activityInformation) {
                super.onNewActivityInformation(activityInformation);
                EQActivityKpiPart activityKpiPart = kpi.getActivity();
                // Complete activity part if incomplete
                if (activityKpiPart != null) {
                    // Parts are completed, never created: if the KPI has no activity part,
                    // incoming activity information is ignored.
                    kpi.setActivity(activityInfoMerger.populate(activityKpiPart, activityInformation));
                }
            }
            /**
             * Called whenever new location information is received.
             */
            @Override
            public void onNewLocationInformation(@Nullable LocationInformation location, @Nullable LocationInformation source) {
                EQGpsKpiPart kpiPart = kpi.getGpsInfos();
                // Complete gps part if incomplete
                if (kpiPart != null) {
                    // The source location, not the processed one, is merged into the GPS part; a
                    // KPI without a GPS part still has none afterwards.
                    kpi.setGpsInfos(gpsInfoMerger.fillGpsPart(kpiPart, source));
                }
            }

            // Runs when the request ends, and location may be null; the GPS flag is set either
            // way, and kpiProvider.getDeviceInfo() supplies the ManagerRegistry used for dispatch.
            @Override
            public void onRequestFinished(@NonNull LocationRequest request, @Nullable LocationInformation location, @Nullable ActivityInformation activity) {
                // Mark Gps Part as collected
                kpi.setExtraGpsCollected(true);
                // Send Voice KPI if ready
                kpiSender.sendIfComplete(kpi, kpiProvider.getDeviceInfo());
            }
        });

        // Send request to location client
        locationClient.addRequest(request);
    }

    @NonNull
    private final GpsConfiguration gpsConfiguration;

    @NonNull
    private final KpiProviderService kpiProvider;

    @NonNull
    private final LocationClient locationClient;

    @NonNull
    private final VoiceKpiSender kpiSender;

    @NonNull
    private final Looper looper;

    /**
     * The mappers are static, so all collectors and every pending request share them.
     */
    private static final GpsKpiMapper gpsInfoMerger = new GpsKpiMapper();
    private static final ActivityMapper activityInfoMerger = new ActivityMapper();
}
