/*
 * Keeps, for one SIM slot, the current aggregate bearer and data-state values in a persisted
 * EQTbmKpi, and closes a session whenever either value changes. onEventReceived hands each event
 * to the executor. There, processEvent loads the recent KPI, creates it through onSnapshotCells if
 * none exists, and on a changed value calls finalizeSession and then starts a new KPI.
 * finalizeSession does one of three things: sends split raw KPIs, directly or after a GPS request
 * whose results return in processGpsResults; dispatches the aggregate; or, on a stop event, fills
 * unknown values and sends the listener's collected KPIs once the cube write finishes.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.dat;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQAggregateBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQAggregateDataStateChanged;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmCollectMode;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmDataPersister;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmMonitor;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmSource;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbmDatSlotHandler extends TbmMonitor<TbmGpsCriteria> {
    public TbmDatSlotHandler(@NonNull SimIdentifier simId, @NonNull TbmDataPersister persister, @NonNull TbmGpsCriteria config, @NonNull KpiProviderService eventProvider, @NonNull TaskExecutor executor, @NonNull TbmSource listener) {
        super(simId, persister, config, eventProvider, executor, listener);
    }

    @Override
    protected GpsConfiguration getGpsConfig() {
        return config.getGpsConfiguration();
    }

    @Override
    protected void onSnapshotCells(long timestamp, @NonNull EQSnapshotKpi snapshot, @Nullable HashMap<Integer, String> defaultValues) {
        EQLog.v("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "], initCurrentKpi(" + defaultValues + ")");

        // Both id timestamps get the same value, which processEvent passes as the event's
        // sessionId.
        EQTbmKpi initialKpi = new EQTbmKpi(EQService.TBM_BEARER_AGG);

        kpiRegistry.setIds(initialKpi, timestamp, timestamp);
        kpiRegistry.setStartInfo(initialKpi, snapshot);

        // With default values (a value change), the previous values map is copied in as is.
        // Without them (no persisted KPI), both values are derived from the snapshot's start
        // information.
        if (defaultValues != null && defaultValues.size() > 0) {
            EQLog.v("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "], Init the value with the current value ()");
            for (Map.Entry<Integer, String> entry : defaultValues.entrySet()) {
                Integer id = entry.getKey();
                String value = entry.getValue();
                // Keys are server ids, which is also how processEvent and fillUnknownValues read
                // them back.
                initialKpi.getTbmKpiPart().getValues().put(id, value);
            }

        } else {
            EQAggregateBearerChanged aggBearerEvent = buildBearerChangedEvent(initialKpi);
            initialKpi.getTbmKpiPart().addValue(EQKpiEvents.AGGREGATE_BEARER_CHANGED, encodeEvent(EQKpiEvents.AGGREGATE_BEARER_CHANGED, aggBearerEvent));

            EQAggregateDataStateChanged dataStateEvent = buildDataStateChangedEvent(initialKpi);
            initialKpi.getTbmKpiPart().addValue(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED, encodeEvent(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED, dataStateEvent));
        }

        // Saving makes this the KPI that persister.loadRecent returns for the next event.
        persister.save(initialKpi);
    }

    private EQAggregateBearerChanged buildBearerChangedEvent(@NonNull EQTbmKpi initialKpi) {
        EQAggregateBearerChanged aggBearerEvent = new EQAggregateBearerChanged(simId, initialKpi.getTechnologyStart().getTechnologyBearer());
        // This formatted value is only logged; callers format the event again through encodeEvent
        // before storing it.
        String value = config.getKpiMap().get(EQKpiEvents.AGGREGATE_BEARER_CHANGED).format(aggBearerEvent);
        EQLog.v("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "], First Init of Tbm Kpi : " + EQKpiEvents.AGGREGATE_BEARER_CHANGED + " = " + value);
        return aggBearerEvent;
    }

    private EQAggregateDataStateChanged buildDataStateChangedEvent(@NonNull EQTbmKpi initialKpi) {
        EQAggregateDataStateChanged dataStateEvent;
        // A Wi-Fi bearer takes its state from the Wi-Fi status, mapped by encodeWiFiStatus; any
        // other bearer uses the radio data status.
        if (initialKpi.getTechnologyStart().getProtoTechnologyBearerNorm() == EQNetworkDetailedGeneration.WIFI) {
            dataStateEvent = new EQAggregateDataStateChanged(simId, encodeWiFiStatus(initialKpi.getWiFiBegin().getStatus()));
        } else {
            dataStateEvent = new EQAggregateDataStateChanged(simId, initialKpi.getRadioBegin().getDataStatus());
        }

        String aggDataValue = config.getKpiMap().get(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED).format(dataStateEvent);
        EQLog.v("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "], First Init of Tbm Kpi : " + EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED + " = " + aggDataValue);
        return dataStateEvent;
    }

    @NonNull
    private EQDataStatus encodeWiFiStatus(@NonNull EQWiFiStatus wifiStatus) {
        // Maps SEARCHING to CONNECTING and DISABLED to DISABLED_BY_USER. Any status without a case
        // falls through to UNKNOWN.
        switch (wifiStatus) {
            case CONNECTED:
                return EQDataStatus.CONNECTED;
            case DISABLED:
                return EQDataStatus.DISABLED_BY_USER;
            case DISCONNECTED:
                return EQDataStatus.DISCONNECTED;
            case SEARCHING:
                return EQDataStatus.CONNECTING;
        }
        return EQDataStatus.UNKNOWN;
    }


    @Override
    protected void processGpsResults(@NonNull List<AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents>> gpsResults) {
        EQLog.v("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "], gpsCollectDone()");

        // Each entry gets a bundle marked as a result with the spooler enabled. In aggregated
        // mode, an entry whose event is RESERVED_ALARM_TBM triggers sending the listener's stored
        // KPIs for this slot; any other entry is dispatched as an update. In the other mode, each
        // KPI is broadcast with the bundle.
        for (AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents> entry : gpsResults) {
            EQLog.d("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "], Send KPI: " + entry.getKey());
            EQLog.w("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "], Event iD from Kpi : " + entry.getValue());
            Bundle b = new Bundle();
            b.putSerializable("isResult", true);
            b.putSerializable("isSpoolerEnabled", true);

            if (config.getCollectMode() == TbmCollectMode.AGGREGATED) {
                if (entry.getValue() == EQKpiEvents.RESERVED_ALARM_TBM) {
                    if (listener != null) {
                        sendKpis(listener.getKpis(simId.getSlotIndex(), config.getLimit()), b);
                    }
                } else {
                    dispatchKpiUpdate(entry.getKey(), null);
                }
            } else {
                broadcast(entry.getKey(), b);
            }
        }
    }

    /**
     * Throws if the kpi map has no formatter for eventId.
     */
    private String encodeEvent(EQKpiEvents eventId, EQKpiEventInterface event) {
        return config.getKpiMap().get(eventId).format(event);
    }

    /**
     * Replaces only values still holding the unknown placeholder, taking the replacements from
     * initializerKpi. The bearer is compared with String.valueOf of EQNetworkGeneration.UNKNOWN,
     * while the data state is compared with the ordinal of EQDataStatus.UNKNOWN.
     */
    private void fillUnknownValues(@NonNull EQTbmKpi aggregatedKpi, @NonNull EQTbmKpi initializerKpi) {
        String currentAggBearerValue = aggregatedKpi.getTbmKpiPart().getValues().get(EQKpiEvents.AGGREGATE_BEARER_CHANGED.getServerId());
        EQLog.v("V3D-EQ-TBM_DAT", "Check currentAggBearerValue value before pushing : " + currentAggBearerValue);
        if (String.valueOf(EQNetworkGeneration.UNKNOWN).equals(currentAggBearerValue)) {
            EQAggregateBearerChanged aggBearerEvent = buildBearerChangedEvent(initializerKpi);
            aggregatedKpi.getTbmKpiPart().addValue(EQKpiEvents.AGGREGATE_BEARER_CHANGED, encodeEvent(EQKpiEvents.AGGREGATE_BEARER_CHANGED, aggBearerEvent));
        }

        String currentAggDataStateValue = aggregatedKpi.getTbmKpiPart().getValues().get(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED.getServerId());
        EQLog.v("V3D-EQ-TBM_DAT", "Check datastate value before pushing : " + currentAggDataStateValue);
        if (String.valueOf(EQDataStatus.UNKNOWN.ordinal()).equals(currentAggDataStateValue)) {
            EQAggregateDataStateChanged dataStateEvent = buildDataStateChangedEvent(initializerKpi);
            aggregatedKpi.getTbmKpiPart().addValue(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED, encodeEvent(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED, dataStateEvent));
        }
    }

    @Override
    protected void onSnapshot(long sessionId, @NonNull EQSnapshotKpi snapshotKpi, @Nullable EQTbmKpi currentKpi, boolean complete, @NonNull EQKpiEvents eventId) {
        // If the caller has no KPI, the persisted one is used; if that is also null,
        // finalizeSession does nothing.
        if (currentKpi == null) {
            currentKpi = persister.loadRecent();
        }
        finalizeSession(currentKpi, sessionId, snapshotKpi, complete, eventId);

    }

    void finalizeSession(@Nullable EQTbmKpi currentKpi, long sessionId, @NonNull EQSnapshotKpi snapshotKpi, boolean complete, @NonNull EQKpiEvents eventId) {
        if (currentKpi == null) {
            return;
        }
        currentKpi.setEventId(eventId);
        // For example, sessionId 5000 against a KPI session of 2000 sets a duration of 3000. A
        // negative difference leaves the duration unchanged.
        long duration = sessionId - currentKpi.getSessionId();
        if (duration >= 0) {
            currentKpi.getTbmKpiPart().setDuration(duration);
        }

        EQLog.v("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "], finalizeSession with Event : " + eventId + ", kpi : " + currentKpi);
        kpiRegistry.setEndInfo(currentKpi, snapshotKpi);
        // RAW mode splits the session. When not complete, each piece is finalized at once;
        // otherwise the pieces wait for a GPS request and come back through processGpsResults.
        // Non-raw, non-stop events dispatch the aggregate without a callback. Stop events are
        // handled only when a listener exists.
        if (config.getCollectMode() == TbmCollectMode.RAW) {
            ArrayList<EQKpiBase> kpis = splitSession(currentKpi);
            if (!complete) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("isResult", true);
                bundle.putSerializable("isSpoolerEnabled", true);
                for (EQKpiBase kpi : kpis) {
                    KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, bundle), eventProvider.getDeviceInfo());
                }
            } else {
                requestGps(config.getGpsConfiguration(), kpis, eventId);
            }
        } else if (!isStopEvent(eventId)) {
            EQLog.i("V3D-EQ-TBM_DAT", "Aggregate KPI: " + currentKpi.formatKpi());
            dispatchKpi(currentKpi, (CubeTable.Callback2) null);
        } else {
            if (listener != null) {
                // Built from the current snapshot only to supply replacement values for
                // fillUnknownValues; it is never saved or dispatched.
                final EQTbmKpi initializerKpi = new EQTbmKpi(EQService.TBM_BEARER_AGG);
                kpiRegistry.setIds(initializerKpi, System.currentTimeMillis(), System.currentTimeMillis());
                kpiRegistry.setStartInfo(initializerKpi, snapshotKpi);
                fillUnknownValues(currentKpi, initializerKpi);
                EQLog.i("V3D-EQ-TBM_DAT", "Aggregate KPI: " + currentKpi.formatKpi());
                // Both success and error send the collected result, so the listener's KPIs are
                // sent whether or not the cube insert worked.
                dispatchKpi(currentKpi, new CubeTable.Callback2() {
                    @Override
                    public void onComplete(com.v3d.equalcore.internal.cube.CubeEvent cubeEvent, long rowId) {
                        EQLog.v("V3D-EQ-TBM_DAT", "Data has been insert in the cube");
                        sendCollectedResult();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        EQLog.v("V3D-EQ-TBM_DAT", "Data insert failed, " + errorMessage);
                        sendCollectedResult();
                    }
                });
            }
        }

    }

    /**
     * Unlike processGpsResults, this bundle does not set isSpoolerEnabled.
     */
    private void sendCollectedResult() {
        if (listener != null) {
            Bundle b = new Bundle();
            b.putSerializable("isResult", true);
            sendKpis(listener.getKpis(simId.getSlotIndex(), config.getLimit()), b);
        }
    }

    protected void onEventReceived(@NonNull EQKpiEvents eventId, @Nullable EQKpiEvents complete, long sessionId, EQKpiEventInterface event, @NonNull EQSnapshotKpi snapshot) {
        EQLog.v("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "] Event received: " + eventId + ", " + complete + ", " + sessionId + ", " + event);
        // The work runs on the executor, so loading, saving and finalizing happen off the caller's
        // thread. The complete parameter is only logged.
        executor.submit(() -> processEvent(eventId, snapshot, event, sessionId));
    }

    private void processEvent(EQKpiEvents eventId, EQSnapshotKpi snapshot, EQKpiEventInterface event, long sessionId) {

        // Once a KPI exists, an event with no formatter in the kpi map is ignored.
        KpiFormatter formatter = config.getKpiMap().get(eventId);
        EQTbmKpi kpi = persister.loadRecent();
        // With no persisted KPI, a new one is created from the snapshot; the incoming event's own
        // value is not applied here.
        if (kpi != null) {
            if (formatter != null) {
                kpiRegistry.setEndInfo(kpi, snapshot);
                String lastValue = kpi.getTbmKpiPart().getValues().get(eventId.getServerId());
                String newValue = formatter.format(event);
                // The first value for this event is stored without ending the session.
                if (lastValue == null) {
                    EQLog.i("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "] Initialize the " + eventId + " with " + event);
                    kpi.getTbmKpiPart().getValues().put(eventId.getServerId(), newValue);
                    // just save, no finalize of the session
                    persister.save(kpi);
                } else {
                    // An identical value changes nothing: the end information set above is not
                    // persisted.
                    if (!lastValue.equals(newValue)) {
                        EQLog.i("V3D-EQ-TBM_DAT", "[" + simId.getSlotIndex() + "], Changes detected for " + eventId + " from " + lastValue + " to : " + newValue);
                        // GPS being enabled is passed as complete, so in RAW mode the split KPIs
                        // wait for a GPS fix.
                        finalizeSession(kpi, sessionId, snapshot, getGpsConfig().isEnabled(), eventId);
                        // The copy is taken after finalizing, so the next KPI keeps every old
                        // value with only this event replaced. For example, a bearer going from A
                        // to B with data state C starts a KPI holding B and C.
                        HashMap<Integer, String> saveValue = new HashMap<>(kpi.getTbmKpiPart().getValues());
                        saveValue.put(eventId.getServerId(), newValue);
                        // sessionId becomes the timestamp for the new KPI's ids, marking where the
                        // next session begins.
                        onSnapshotCells(sessionId, snapshot, saveValue);
                    }
                }
            }
        } else {
            onSnapshotCells(sessionId, snapshot, null);
        }
    }

    private void sendKpis(@NonNull List<EQKpiInterface> kpis, @NonNull Bundle b) {
        sendKpisWithCampaign(kpis, b, config.getLimit());
    }

    /**
     * Each KPI is cast to EQKpiBase, stamped with campaignId, filled with this slot's SIM
     * information and the start battery information, then broadcast.
     */
    private void sendKpisWithCampaign(@NonNull List<EQKpiInterface> kpis, @NonNull Bundle b, int campaignId) {
        for (EQKpiInterface kpi : kpis) {
            EQKpiBase kpiBaseKpi = (EQKpiBase) kpi;
            kpiBaseKpi.setCampaignId(campaignId);
            eventProvider.fillKpiForSlot(simId.getSlotIndex(), kpiBaseKpi.getSimInfos());
            eventProvider.fillKpi(kpiBaseKpi.getBatteryInfoStart());
            broadcast(kpiBaseKpi, b);
        }
    }

    @Override
    protected String getTbmName() {
        return "TBM_DAT";
    }

}
