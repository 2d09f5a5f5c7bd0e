package com.v3d.equalcore.internal.timebasedmonitoring.rat;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQTbmKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQRadioNetstatChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmCollectMode;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmDataPersister;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmMonitor;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmSource;
import com.v3d.equalcore.internal.utils.EnumConverter;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implement the logic for handling TBM RAT
 */
public class RatTbmMonitor extends TbmMonitor<TbmGpsCounterCriteria> {

    private static final String TAG = "V3D-EQ-TBM_RAT";

    public RatTbmMonitor(@NonNull SimIdentifier simId, @NonNull TbmDataPersister persister, @NonNull TbmGpsCounterCriteria config, @NonNull KpiProviderService eventProvider, @NonNull TaskExecutor executor, @NonNull TbmSource listener) {
        super(simId, persister, config, eventProvider, executor, listener);
    }

    private EQRadioBearerChanged buildRadioBearerChanged(@NonNull EQTbmKpi initialKpi) {
        EQNetworkType bearer = initialKpi.getRadioInfoStart().getTechnology();

        // Construct the event instance
        EQRadioBearerChanged initialRBC = new EQRadioBearerChanged(bearer, simId);

        // Get the value
        String value = this.config.getKpiMap().get(EQKpiEvents.RADIO_BEARER_CHANGED).format(initialRBC);
        EQLog.v(TAG, "[" + simId.getSlotIndex() + "], First Init of Tbm Kpi : " + EQKpiEvents.RADIO_BEARER_CHANGED + " = " + value);

        return initialRBC;
    }

    private EQRadioNetstatChanged buildRadioNetstatChanged(@NonNull EQTbmKpi initialKpi) {
        EQNetworkStatus networkStatus = initialKpi.getRadioBegin().getNetworkStatus();

        // Construct the event instance
        EQRadioNetstatChanged initialRNC = new EQRadioNetstatChanged(EQNetworkStatus.UNKNOWN, networkStatus, simId);

        // Get the value
        String value = this.config.getKpiMap().get(EQKpiEvents.RADIO_NETSTAT_CHANGED).format(initialRNC);
        EQLog.v(TAG, "[" + simId.getSlotIndex() + "], First Init of Tbm Kpi : " + EQKpiEvents.RADIO_NETSTAT_CHANGED + " = " + value);

        return initialRNC;

    }

    private void consolidateCubeData() {
        if (listener != null) {
            Bundle extras = new Bundle();
            // Consolidated cube content is pushed as results, without the spooler flag.
            extras.putSerializable("isResult", true);

            EQLog.v(TAG, "Get data from cubes for consolidation");
            List<EQKpiInterface> kpis = listener.getKpis(simId.getSlotIndex(), config.getLimit());
            pushKpiList(kpis, extras);
        }
    }


    /**
     * @see TbmMonitor#onSnapshotCells(long, EQSnapshotKpi, HashMap)
     */
    @NonNull
    @Override
    protected void onSnapshotCells(long time, @NonNull EQSnapshotKpi snapshot, @Nullable HashMap<Integer, String> initialValues) {

        EQLog.v(TAG, "[" + simId.getSlotIndex() + "], initCurrentKpi(" + initialValues + ")");

        // Start a brand new session
        EQTbmKpi initialKpi = new EQTbmKpi(EQService.TBM_BEARER);
        this.kpiRegistry.setIds(initialKpi, time, time);
        this.kpiRegistry.setStartInfo(initialKpi, snapshot);

        // An empty map is treated the same as null, so the session falls back to the initial dump
        // of bearer and netstat.
        if (initialValues != null && initialValues.size() > 0) {
            EQLog.v(TAG, "[" + simId.getSlotIndex() + "], Init the value with the current value ()");
            // The carried-over values are put entry by entry into the new session's own value map.
            for (Map.Entry<Integer, String> entry : initialValues.entrySet()) {
                initialKpi.getTbmKpiPart().getValues().put(entry.getKey(), entry.getValue());
            }

        } else {
            /* We have no current value, add the initial dump value of the RAT */

            // Build Radio Bearer Changed
            EQRadioBearerChanged initialRBC = buildRadioBearerChanged(initialKpi);
            EQTbmKpiPart tbmKpiPart = initialKpi.getTbmKpiPart();
            tbmKpiPart.addValue(EQKpiEvents.RADIO_BEARER_CHANGED, getEventValue(EQKpiEvents.RADIO_BEARER_CHANGED, initialRBC));

            // Build Radio Netstat Changed
            EQRadioNetstatChanged initialRNC = buildRadioNetstatChanged(initialKpi);
            initialKpi.getTbmKpiPart().addValue(EQKpiEvents.RADIO_NETSTAT_CHANGED, getEventValue(EQKpiEvents.RADIO_NETSTAT_CHANGED, initialRNC));
        }

        // Save the first session in order we have something to end
        this.persister.save(initialKpi);

    }

    @Override
    protected void processGpsResults(@NonNull List<AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents>> peek) {
        EQLog.v(TAG, "[" + simId.getSlotIndex() + "], onGpsCollectDone()");

        for (AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents> kpiEntry : peek) {

            EQLog.d(TAG, "[" + simId.getSlotIndex() + "], Send KPI: " + kpiEntry.getKey());
            EQLog.w(TAG, "[" + simId.getSlotIndex() + "], Event iD from Kpi : " + kpiEntry.getValue());

            Bundle extras = new Bundle();
            extras.putSerializable("isResult", true);
            extras.putSerializable("isSpoolerEnabled", true);

            // Check the collection mode
            if (this.config.getCollectMode() == TbmCollectMode.AGGREGATED) {

                // If the event / KPI is a stop session, aggregate and push the cube content
                if (kpiEntry.getValue() == EQKpiEvents.RESERVED_ALARM_TBM) {

                    /* Empty this source of its content */
                    if (listener != null) {
                        List<EQKpiInterface> kpis = listener.getKpis(simId.getSlotIndex(), config.getLimit());
                        pushKpiList(kpis, extras);
                    }

                } else {
                    dispatchKpiUpdate(kpiEntry.getKey(), null);
                }

            } else {
                // In raw mode, every entry is broadcast on its own as a result with the spooler
                // enabled.
                broadcast(kpiEntry.getKey(), extras);
            }
        }

    }


    /**
     * Get the current value thanks to the event
     *
     * @param event Bearer changed or Netstat changed
     * @param eventInterface Event from the RAT
     * @return String that represent the event value
     */
    private String getEventValue(EQKpiEvents event, EQKpiEventInterface eventInterface) {
        // This assumes a formatter is configured for the event; the map lookup result is used
        // directly.
        KpiFormatter formatter = this.config.getKpiMap().get(event);
        return formatter.format(eventInterface);
    }


    private void fillUnknownValues(@NonNull EQTbmKpi kpiSession, @NonNull EQTbmKpi recentKpi) {

        // Check for netstatus unknown value

        String value = kpiSession.getTbmKpiPart().getValues().get(EQKpiEvents.RADIO_NETSTAT_CHANGED.getServerId());
        EQLog.v(TAG, "Check netstate value before pushing : " + value);
        // The netstat value is stored as the numeric code of the status in text form, so it is
        // compared against the code of UNKNOWN.
        if (String.valueOf(EnumConverter.networkStatusToCode(EQNetworkStatus.UNKNOWN)).equals(value)) {
            // Add the unknown value
            kpiSession.getTbmKpiPart().addValue(EQKpiEvents.RADIO_NETSTAT_CHANGED, getEventValue(EQKpiEvents.RADIO_NETSTAT_CHANGED, buildRadioNetstatChanged(recentKpi)));
        }
        // Check for the bearer unknown value
        value = kpiSession.getTbmKpiPart().getValues().get(EQKpiEvents.RADIO_BEARER_CHANGED.getServerId());
        EQLog.v(TAG, "Check bearer value before pushing : " + value);
        // Both UNKNOWN and UNSUPPORTED count as a missing bearer and get replaced.
        if (String.valueOf(EQNetworkType.UNKNOWN.getKey()).equals(value)
                || String.valueOf(EQNetworkType.UNSUPPORTED.getKey()).equals(value)) {
            kpiSession.getTbmKpiPart().addValue(EQKpiEvents.RADIO_BEARER_CHANGED, getEventValue(EQKpiEvents.RADIO_BEARER_CHANGED, buildRadioBearerChanged(recentKpi)));
        }

    }



    /**
     * @see TbmMonitor#onSnapshot(long, EQSnapshotKpi, EQTbmKpi, boolean, EQKpiEvents)
     */
    @Override
    protected void onSnapshot(long time, @NonNull EQSnapshotKpi snapshot, @Nullable EQTbmKpi session, boolean isRecordFinishedAndGPSActivated, @NonNull EQKpiEvents eventId) {
        // Load the most recent session from the persister
        if (session == null) {
            session = persister.loadRecent();
        }

        if (session != null) {
            finalizeSession(session, time, snapshot, isRecordFinishedAndGPSActivated, eventId);
        }
    }


    /**
     * Finalize a current session
     * @param session Current session
     * @param time long Event received time
     * @param snapshot {@link EQSnapshotKpi} Snapshot
     * @param isRecordFinishedAndGPSActivated Information about if the session should waiting a location while end recording
     * @param eventId Event id that broke the session
     */
    private void finalizeSession(@NonNull EQTbmKpi session, long time, @NonNull EQSnapshotKpi snapshot, boolean isRecordFinishedAndGPSActivated, @NonNull EQKpiEvents eventId) {

        // Set the event that closed the session
        session.setEventId(eventId);

        // Calculate the duration
        long duration = time - session.getSessionId();
        if (duration >= 0) {
            session.getTbmKpiPart().setDuration(duration);
        }

        EQLog.v(TAG, "[" + this.simId.getSlotIndex() + "], finalizeSession with Event : " + eventId + ", kpi : " + session);
        this.kpiRegistry.setEndInfo(session, snapshot);

        // The Broadcast mode depends on the configuration
        if (this.config.getCollectMode() == TbmCollectMode.RAW) {

            // Finalize the session and KPI
            ArrayList<EQKpiBase> kpis = this.splitSession(session);

            // Without GPS, each split KPI is finalized at once with the result and spooler flags.
            // With GPS, they are handed to requestGps together with the closing event.
            if (!isRecordFinishedAndGPSActivated) {
                Bundle extras = new Bundle();
                extras.putSerializable("isResult", true);
                extras.putSerializable("isSpoolerEnabled", true);
                for (EQKpiBase kpi: kpis) {
                    KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, extras), this.eventProvider.getDeviceInfo());
                }
            } else {
                this.requestGps(this.config.getGpsConfiguration(), kpis, eventId);
            }
        } else {
            // All cases other than a stop event, dispatch and push in the DB, the aggregation engine
            if (!isStopEvent(eventId)) {
                EQLog.i(TAG, "Aggregate KPI: " + session.formatKpi());
                this.dispatchKpi(session, null);

            } else {

                // A stop event writes the closed session into the cube, and then the whole cube is
                // pushed as results.
                if (this.listener != null) {
                    EQTbmKpi kpiSession = new EQTbmKpi(EQService.TBM_BEARER);
                    // The fresh KPI only serves as the source for replacing UNKNOWN or UNSUPPORTED
                    // values in the session being closed. Both of its times are the current
                    // wall-clock time.
                    kpiRegistry.setIds(kpiSession, System.currentTimeMillis(), System.currentTimeMillis());
                    kpiRegistry.setStartInfo(kpiSession, snapshot);


                    fillUnknownValues(session, kpiSession);

                    EQLog.i(TAG, "Aggregate KPI: " + session.formatKpi());
                    // The cube is consolidated whether the insert succeeds or fails, so a stop
                    // always empties it.
                    this.dispatchKpi(session, new CubeTable.Callback2() {
                        @Override
                        public void onComplete(CubeEvent event, long id) {
                            EQLog.v(TAG, "Data has been insert in the cube");
                            consolidateCubeData();
                        }

                        @Override
                        public void onError(String message) {
                            EQLog.v(TAG, "Data insert failed, " + message);
                            consolidateCubeData();
                        }
                    });

                }
            }
        }

    }


    /**
     * Handle a RAT event received from the provider
     */
    protected void onEventReceived(@NonNull final EQKpiEvents event, @Nullable final EQKpiEvents secondaryEvent,  final long time, EQKpiEventInterface eventValue, @NonNull final EQSnapshotKpi snapshot) {

        EQLog.v(TAG, "[" + simId.getSlotIndex() + "] Event received: " + event + ", " + time + ", " + eventValue);

        // Dispatch the event to the job queue
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                final KpiFormatter formatter = config.getKpiMap().get(event);

                EQTbmKpi recentKpi = persister.loadRecent();
                if (recentKpi != null) {
                    // An event with no formatter in the KPI map is ignored once a session exists.
                    // If no session exists yet, one is still started below.
                    if (formatter != null) {

                        // Apply the snapshot first
                        kpiRegistry.setEndInfo(recentKpi, snapshot);

                        // Check if before the event, the network status was Airplane/No service
                        String value = recentKpi.getTbmKpiPart().getValues().get(EQKpiEvents.RADIO_NETSTAT_CHANGED.getServerId());

                        if (value != null && (String.valueOf(EnumConverter.networkStatusToCode(EQNetworkStatus.AIRPLANE)).equals(value)
                                || String.valueOf(EnumConverter.networkStatusToCode(EQNetworkStatus.NO_SERVICE)).equals(value))) {

                            // Add unknown in the Network type field
                            recentKpi.getTbmKpiPart().addValue(EQKpiEvents.RADIO_BEARER_CHANGED, String.valueOf(EQNetworkType.UNKNOWN.getKey()));

                        }

                        // Apply the new event
                        String serializedValue = formatter.format(eventValue);

                        // Get the current session value
                        String sessionValue = recentKpi.getTbmKpiPart().getValues().get(event.getServerId());

                        // The first value for this event joins the open session without closing
                        // it.
                        if (sessionValue == null) {
                            EQLog.i(TAG, "[" + simId.getSlotIndex() + "] Initialize the "  + (event) + " with " + (eventValue));
                            recentKpi.getTbmKpiPart().getValues().put(event.getServerId(), serializedValue);
                            persister.save(recentKpi);
                        } else if (!sessionValue.equals(serializedValue)) {

                            EQLog.i(TAG, "[" + simId.getSlotIndex() + "], Changes detected for " + (event) + " from " + sessionValue + " to : " + serializedValue);

                            // Close the previous one
                            finalizeSession(recentKpi, time, snapshot, getGpsConfig().isEnabled(), event);

                            // Store the new value for the next session
                            recentKpi.getTbmKpiPart().getValues().put(event.getServerId(), serializedValue);

                            // Start the next session with the current values
                            onSnapshotCells(time, snapshot, recentKpi.getTbmKpiPart().getValues());

                        }
                    }
                } else {
                    // No session yet, start one from the initial dump
                    onSnapshotCells(time, snapshot, null);

                }
            }
        });
    }

    /**
     * @see TbmMonitor#getGpsConfig()
     */
    @Override
    protected GpsConfiguration getGpsConfig() {
        return config.getGpsConfiguration();
    }

    /**
     * Push a list of KPI in the broadcast
     *
     * @param list List of KPI to push in
     * @param extras Bundle extra
     */
    private void pushKpiList(@NonNull List<EQKpiInterface> list, @NonNull Bundle extras) {
        pushKpiListWithCampaign(list, extras, this.config.getLimit());
    }

    /**
     * Push a list of KPI in the broadcast
     *
     * @param list List of KPI to push in
     * @param extras Bundle extra
     * @param campaignId Campaign ID to be set for the KPI list
     */
    private void pushKpiListWithCampaign(@NonNull List<EQKpiInterface> list, @NonNull Bundle extras, int campaignId) {
        for (EQKpiInterface kpi : list) {
            // The cast assumes every KPI returned by the source is an EQKpiBase.
            EQKpiBase base = (EQKpiBase) kpi;
            base.setCampaignId(campaignId);

            // SIM and battery info are refilled for this slot before each broadcast.
            this.eventProvider.fillKpiForSlot(this.simId.getSlotIndex(), base.getSimInfos());
            this.eventProvider.fillKpi2(base.getBatteryInfoStart());
            broadcast(base, extras);

        }
    }


    /**
     * @see TbmMonitor#getTbmName()
     */
    @Override
    protected String getTbmName() {
        return "TBM_RAT";
    }
}
