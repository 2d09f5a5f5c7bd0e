/*
 * Schedulable task that sends a LOCATION boot KPI enriched with GPS and activity data. executeTask
 * creates the KPI, then registers a location request built from the criteria's GPS config on the
 * given looper; while it runs, the callbacks merge each new location or activity update into the
 * KPI's matching part. When the request finishes, the KPI is dispatched through KpiDispatcher and
 * the task submits itself back to the scheduler that ran it. The bootKpi and locationRequest
 * fields are written by executeTask and read by the callbacks and by stop().
 */
package com.v3d.equalcore.internal.boot.task;

import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.mapping.activity.ActivityMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsKpiMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsRequestHelper;
import com.v3d.equalcore.internal.scenario.criteria.GpsFlagCriteria;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;

public class LocationBootTask implements Task2 {

    /**
     * Static, so one mapper is shared by every instance; it merges location updates into the GPS
     * part.
     */
    private static final GpsKpiMapper gpsInfoMerger = new GpsKpiMapper();

    private static final ActivityMapper activityInfoMerger = new ActivityMapper();

    @NonNull
    private final LocationClient locationClient;

    @NonNull
    private final GpsFlagCriteria source;

    @NonNull
    private final KpiProviderService kernelContext;

    /**
     * Replaced on each executeTask call; null before that or when the builder returns null, in
     * which case every callback does nothing.
     */
    @Nullable
    private EQBootKpi bootKpi;

    /**
     * Null before the first execution, which makes stop() a no-op until then.
     */
    @Nullable
    private LocationRequest locationRequest;

    @NonNull
    private final Looper looper;

    public LocationBootTask(@NonNull ManagerRegistry kernel,
                            @NonNull KpiProviderService context,
                            @NonNull GpsFlagCriteria source,
                            @NonNull Looper looper) {
        // Obtains the location client by calling startInternal() on the provider service, then
        // delegates to the private constructor.
        this(context.startInternal().getLocationClient(), source, kernel, context, looper);
    }


    @Override
    public void executeTask(@NonNull TaskScheduler scheduler) {
        // A fresh KPI for each run, replacing the one from any earlier run.
        bootKpi = EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.LOCATION, kernelContext);
        locationRequest = GpsRequestHelper.createRequest(locationClient, source.getGpsConfig(), looper, new LocationRequest.Callback() {
            @Override
            public void onNewActivityInformation(@NonNull ActivityInformation information) {
                super.onNewActivityInformation(information);
                // Read into a local once, so this callback works on a single KPI even if a later
                // executeTask replaces the field.
                EQKpiBase copy = bootKpi;
                if (copy == null) {
                    return;
                }
                EQActivityKpiPart activityKpiPart = copy.getActivity();
                // Only an existing activity part is updated; none is created here.
                if (activityKpiPart != null) {
                    activityKpiPart = activityInfoMerger.populate(activityKpiPart, information);
                    copy.setActivity(activityKpiPart);
                }
            }

            @Override
            public void onNewLocationInformation(@Nullable LocationInformation ignored, @Nullable LocationInformation incoming) {
                EQKpiBase copy = bootKpi;
                if (copy == null) {
                    return;
                }
                EQGpsKpiPart gpsKpiPart = copy.getGpsInfos();
                if (gpsKpiPart != null) {
                    gpsKpiPart = gpsInfoMerger.fillGpsPart(gpsKpiPart, incoming);
                    copy.setGpsInfos(gpsKpiPart);
                }
            }

            @Override
            public void onRequestFinished(@NonNull LocationRequest request, @Nullable LocationInformation information, @Nullable ActivityInformation activityInformation) {
                EQLog.d("BootTask", "Gps info collected " + information);
                // Sends whatever the update callbacks merged so far; the information passed to
                // this callback is only logged.
                sendBootKpi(bootKpi);
                // Resubmitting itself puts this task back in the scheduler's hands for a later
                // run.
                scheduler.submit(LocationBootTask.this);
            }
        });
        // The request only begins once it is added to the client.
        locationClient.addRequest(locationRequest);
    }

    @Override
    public void stop() {
        if (locationRequest != null) {
            locationRequest.stop();
        }
    }

    private LocationBootTask(@NonNull LocationClient client, @NonNull GpsFlagCriteria source,
                             @NonNull ManagerRegistry kernel, @NonNull KpiProviderService context,
                             @NonNull Looper looper) {
        this.locationClient = client;
        this.source = source;
        this.kernelContext = context;
        this.looper = looper;
    }

    private void sendBootKpi(@Nullable final EQKpiInterface bootKpi) {
        // A KPI the builder failed to create is dropped without sending.
        if (bootKpi == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("isResult", false);
        KpiDispatcher.finalizeTask(new ResultEnvelope(bootKpi, bundle), kernelContext.getDeviceInfo());
    }
}
