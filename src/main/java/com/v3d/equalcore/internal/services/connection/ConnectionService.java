/*
 * Turns connection lifecycle events into connection KPIs and hands them to the KPI dispatcher.
 * When started with an active config, it gives itself to the provider as the callback for
 * connecting, connected and stop events. Live events update one shared TrafficCounters, which
 * records timestamps and system byte counters. On a stop event it queues a location request on the
 * given looper. When that request finishes, it builds the KPI from the Connection payload plus the
 * counters, fills the GPS and activity parts, and finalizes it as a result envelope.
 */
package com.v3d.equalcore.internal.services.connection;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQConnectionKpi;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.connection.Connection;
import com.v3d.equalcore.internal.provider.mapping.activity.ActivityMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsKpiMapper;
import com.v3d.equalcore.internal.provider.mapping.location.GpsRequestHelper;
import com.v3d.equalcore.internal.scenario.criteria.GpsConfigCriteria;

import java.util.HashSet;

/**
 * <p>
 * This service is in charge to :
 * <p>
 * <ul>
 * <li>Listen to the connection state.</li>
 * <li>Create connectionKpi with ConnectionKpi part and GpsKpiPart should be filled</li>
 * <li>Send connectionKpi through the KPI dispatcher</li>
 * </ul>
 * </p>
 */
public class ConnectionService extends BaseManager<GpsConfigCriteria> implements KpiProviderCallback {

    /**
     * These mappers are static and shared by every instance; only the location callback uses them.
     */
    private static final GpsKpiMapper gpsKpiMapper = new GpsKpiMapper();
    private static final ActivityMapper activityMapper = new ActivityMapper();

    @NonNull
    private final KpiProviderService provider;

    @NonNull
    private final LocationClient locationClient;

    @NonNull
    private final TrafficCounters trafficCounters;

    @NonNull
    private final Looper looper;

    public ConnectionService(@NonNull final Context context,
                             @NonNull final GpsConfigCriteria classConfig,
                             @NonNull final KpiProviderService provider,
                             @NonNull Looper looper) {
        // Delegates to the package-private constructor, which takes the provider and the config in
        // swapped order.
        this(context, provider, classConfig, looper);
    }

    @Override
    @NonNull
    public HashSet<EQKpiEvents> getEvents() {
        // Anonymous subclass with an instance initializer; each call returns a new set holding
        // exactly the three events that onKpiEvent handles.
        return new HashSet<EQKpiEvents>() {
            {
                add(EQKpiEvents.CONNECTION_CONNECTING);
                add(EQKpiEvents.CONNECTION_CONNECTED);
                add(EQKpiEvents.CONNECTION_STOP);
            }
        };
    }

    @Override
    protected void start() {

        // start and stop both touch the provider only when the config is active; with an inactive
        // config neither call is made.
        if (getConfig().isActive()) {
            EQLog.v(LOG_TAG, "start connection service");
            provider.updateProviders(this);
        }
    }

    @Override
    protected void stop(EQKpiEvents eventTask) {

        if (getConfig().isActive()) {
            EQLog.v(LOG_TAG, "stop connection service");
            provider.notifyProviders(this);
        }
    }

    @Override
    public void onKpiEvent(EQKpiEvents eqKpiEvents,
                           long timestamp,
                           boolean isFromCache,
                           EQKpiEventInterface eqKpiEvent,
                           EQSnapshotKpi eqSnapshotKpi) {

        EQLog.d(LOG_TAG, "Receive event from cache (" + isFromCache + ") " + eqKpiEvents + " with data " + eqKpiEvent);

        // Cached events are logged above but otherwise dropped, so only live transitions feed the
        // counters and produce KPIs.
        if (isFromCache) {
            return;
        }

        switch (eqKpiEvents) {
            case CONNECTION_CONNECTING:
                handleConnecting(timestamp);
                break;
            case CONNECTION_CONNECTED:
                handleConnected(timestamp);
                break;
            case CONNECTION_STOP:
                // The stop event's payload must be a Connection, because buildConnectionKpi later
                // asks it to populate the KPI.
                handleConnectionStop((Connection) eqKpiEvent, timestamp);
                break;
            default:
                EQLog.d(LOG_TAG, "Ignore " + eqKpiEvents + " event");
        }
    }

    private void handleConnecting(long timestamp) {
        EQLog.v(LOG_TAG, "onConnectionConnecting(" + timestamp + ")");
        trafficCounters.recordConnecting(timestamp);
    }

    private void handleConnected(long timestamp) {
        EQLog.v(LOG_TAG, "onConnectionConnected(" + timestamp + ")");
        trafficCounters.recordConnected(timestamp);
    }

    private void handleConnectionStop(final Connection event, long timestamp) {
        EQLog.v(LOG_TAG, "onConnectionStop(" + timestamp + ")");
        // The counters are read only later, when the location request finishes, so a connecting or
        // connected event arriving before then changes what this KPI reports.
        trafficCounters.recordStop(timestamp);

        final LocationRequest request = GpsRequestHelper.createRequest(
                locationClient,
                getConfig().getGpsConfig(),
                looper,
                new LocationRequest.Callback() {
                    @Override
                    public void onNewActivityInformation(@NonNull ActivityInformation activityInformation) {
                        super.onNewActivityInformation(activityInformation);
                    }

                    @Override
                    public void onRequestFinished(@NonNull LocationRequest request, @Nullable LocationInformation locationInformation, @Nullable ActivityInformation activityInformation) {
                        // The KPI is built inside the callback so that it exists only once
                        // location and activity data are known; the Connection comes from the
                        // enclosing handleConnectionStop call.
                        EQKpiBase resultKpi = buildConnectionKpi(event);
                        EQGpsKpiPart gpsKpiPart = resultKpi.getGpsInfos();
                        // Parts are filled only when the KPI already carries them; the location
                        // and activity information passed to the mappers may be null.
                        if (gpsKpiPart != null) {
                            resultKpi.setGpsInfos(gpsKpiMapper.fillGpsPart(gpsKpiPart, locationInformation));
                        }

                        EQActivityKpiPart activityKpiPart = resultKpi.getActivity();
                        if (activityKpiPart != null) {
                            activityKpiPart = activityMapper.populate(activityKpiPart, activityInformation);
                            resultKpi.setActivity(activityKpiPart);
                        }

                        Bundle extraInfo = new Bundle();
                        // Marks the envelope as a result for the dispatcher, which also receives
                        // the device info from the provider.
                        extraInfo.putSerializable("isResult", Boolean.TRUE);
                        KpiDispatcher.finalizeTask(new ResultEnvelope(resultKpi, extraInfo), provider.getDeviceInfo());
                    }
                });

        // Nothing is dispatched until the client completes this request and calls
        // onRequestFinished.
        locationClient.addRequest(request);
    }

    @NonNull
    private EQConnectionKpi buildConnectionKpi(@NonNull Connection event) {
        EQLog.v(LOG_TAG, "populateKpi()");

        // For example, connecting at 1000, connected at 1300 and stop at 5000 give a PDP
        // activation time of 300 and a session time of 4000, measured from connecting; the volumes
        // are byte deltas and become null when not positive.
        EQConnectionKpi connectionKpi = event.populateKpi(trafficCounters.getEndTimestamp());
        connectionKpi.getConnectionKpiPart().setVolumeDownloaded(trafficCounters.getDownloadedVolume());
        connectionKpi.getConnectionKpiPart().setVolumeUploaded(trafficCounters.getUploadedVolume());
        connectionKpi.getConnectionKpiPart().setPDPContextActivationTime(trafficCounters.getPdpContextActivationTime());
        connectionKpi.getConnectionKpiPart().setSessionTime(trafficCounters.getSessionTime());
        // A stop timestamp of 0 or less counts as not recorded, so the current wall-clock time
        // becomes the end instead.
        if (trafficCounters.getEndTimestamp() > 0) {
            connectionKpi.getConnectionKpiPart().setEndTimestamp(trafficCounters.getEndTimestamp());
        } else {
            connectionKpi.getConnectionKpiPart().setEndTimestamp(System.currentTimeMillis());
        }
        return connectionKpi;
    }

    @VisibleForTesting
    ConnectionService(@NonNull Context context,
                      @NonNull KpiProviderService provider,
                      @NonNull GpsConfigCriteria classConfig,
                      @NonNull Looper looper) {
        super(context, classConfig);
        this.provider = provider;
        // The location client comes from provider.startInternal(), so constructing the service
        // makes that call on the provider.
        locationClient = provider.startInternal().getLocationClient();
        trafficCounters = new TrafficCounters();
        this.looper = looper;
    }

    @Nullable
    @Override
    public String getIdentifier() {
        // The identifier and the name return the same constant.
        return TAG;
    }

    @Override
    public String getName() {
        return TAG;
    }

    private static final String TAG = "ConnectionConfig";

    private static final String LOG_TAG = "V3D-EQ-CONNECTION-SLM";
}
