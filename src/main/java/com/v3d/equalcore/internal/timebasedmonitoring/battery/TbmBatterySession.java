/*
 * Keeps a persisted battery-monitoring record and closes it whenever a tracked battery value
 * changes. Each event is handled on the executor: the latest record is loaded from the persister,
 * the event's formatter turns the KPI into a string, and that string is compared with the value
 * stored under the event's server id. A change finalizes the record, sending its split pieces
 * either straight to the dispatcher or through a GPS request. A fresh record is then saved that
 * carries the values forward.
 */
package com.v3d.equalcore.internal.timebasedmonitoring.battery;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmDataPersister;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmMonitor;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbmBatterySession extends TbmMonitor<GpsCriterion> {

    private static final String TAG = "V3D-EQ-TBM_BATTERY";

    /**
     * Service this session reports for
     */
    private static final EQService SERVICE_NAME = EQService.TBM_BATTERY;


    public TbmBatterySession(@NonNull SimIdentifier simInformation,
                             @NonNull TbmDataPersister storage,
                             @NonNull GpsCriterion config,
                             @NonNull KpiProviderService eventProvider,
                             @NonNull TaskExecutor executor) {

        super(simInformation, storage, config, eventProvider, executor, null);
    }

    @Override
    protected void processGpsResults(@NonNull List<AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents>> kpis) {
        EQLog.v(TAG, "[" + simId.getSlotIndex() + "], gpsCollectDone()");
        // Each entry pairs a KPI with its event; every KPI is broadcast as a result with spooling
        // on, the same flags finalizeSession uses without GPS.
        for (AbstractMap.SimpleEntry<EQKpiBase,EQKpiEvents> kpi : kpis) {
            EQLog.d(TAG, "[" + simId.getSlotIndex() + "], Send KPI: " + kpi.getKey());
            EQLog.w(TAG, "[" + simId.getSlotIndex() + "], Event iD from Kpi : " + kpi.getValue());
            Bundle params = new Bundle();
            params.putSerializable("isResult", true);
            params.putSerializable("isSpoolerEnabled", true);
            broadcast(kpi.getKey(), params);
        }
    }

    @Override
    protected GpsConfiguration getGpsConfig() {
        return config.getGpsConfiguration();
    }

    @Override
    protected void onSnapshotCells(long now, @NonNull EQSnapshotKpi snapshotKpi, @Nullable HashMap<Integer, String> valuesPerKpi) {

        EQLog.v(TAG, "initCurrentKpi(" + valuesPerKpi + ")");

        // Opens a new record: setIds is given now for both ids, the snapshot becomes its start
        // information, and any carried values are copied in before it is saved as the persister's
        // most recent record.
        EQTbmKpi kpiResult = new EQTbmKpi(SERVICE_NAME);

        //Save Snapshot
        kpiRegistry.setIds(kpiResult, now, now);
        kpiRegistry.setStartInfo(kpiResult, snapshotKpi);

        //Initiate the value
        if (valuesPerKpi != null) {
            EQLog.v(TAG, "Init the value with the current value ()");
            for (Map.Entry<Integer, String> kpi : valuesPerKpi.entrySet()) {
                kpiResult.getTbmKpiPart().getValues().put(kpi.getKey(), kpi.getValue());
            }
        }

        persister.save(kpiResult);
    }

    @Override
    protected void onSnapshot(long now, @NonNull EQSnapshotKpi snapshotKpi, @Nullable EQTbmKpi current, boolean gpsNeeded, final @NonNull EQKpiEvents eqKpiEvents) {

        // With no record passed in, the most recent persisted record is finalized instead; if
        // there is none, nothing happens.
        if (current == null) {
            current = persister.loadRecent();
        }

        if (current != null) {
            finalizeSession(current, now, snapshotKpi, gpsNeeded,eqKpiEvents);
        }
    }

    private void finalizeSession(@NonNull EQTbmKpi recent, long now, @NonNull EQSnapshotKpi snapshotKpi, boolean gpsNeeded, final @NonNull EQKpiEvents eqKpiEvents) {
        recent.setEventId(eqKpiEvents);
        // Treats the session id as the start time in milliseconds; if now is earlier, the duration
        // is left unchanged.
        if ((now - recent.getSessionId())>=0)
            recent.getTbmKpiPart().setDuration(System.currentTimeMillis() - (recent.getSessionId()));
        EQLog.v(TAG, "finalizeSession with Event : " + eqKpiEvents  +", kpi : " + recent);
        kpiRegistry.setEndInfo(recent, snapshotKpi);

        ArrayList<EQKpiBase> kpis = splitSession(recent);

        // Without GPS, each split piece is wrapped with one shared parameter bundle and finalized
        // at once; with GPS, all pieces go to requestGps together with the closing event.
        if (!gpsNeeded) {
            Bundle params = new Bundle();
            params.putSerializable("isResult", true);
            params.putSerializable("isSpoolerEnabled", true);
            for (EQKpiBase kpiBase : kpis) {
                ResultEnvelope resultEnvelope = new ResultEnvelope(kpiBase, params);
                KpiDispatcher.finalizeTask(resultEnvelope, eventProvider.getDeviceInfo());
            }

        } else {
            requestGps(config.getGpsConfiguration(), kpis, eqKpiEvents);
        }
    }

    /**
     * New Event received
     */

    protected void onEventReceived(final @NonNull EQKpiEvents eqKpiEvents,
                                   final @Nullable EQKpiEvents pId,
                                   final long timestamp,
                                   final EQKpiEventInterface pKpi,
                                   final @NonNull EQSnapshotKpi snapshotKpi) {


        EQLog.v(TAG, "Event received: " + eqKpiEvents + ", " + pId + ", " + timestamp + ", " + pKpi);

        // All handling runs on the executor rather than the caller's thread, including the
        // formatter lookup and every read and write of the persisted record.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                KpiFormatter formatter = config.getKpiHandlers().get(eqKpiEvents);

                EQTbmKpi recent = persister.loadRecent();
                // With no stored record, the event only opens an empty first record and its own
                // value is not kept. The next such event then takes the current == null branch and
                // stores its value. Once a record exists, events without a formatter are ignored.
                if (recent == null) {
                    // handling the initiation of the kpis.
                    onSnapshotCells(timestamp, snapshotKpi, null);

                } else if (formatter != null) {
                    // This end information is persisted only by the current == null branch; the
                    // other branches hand the record to finalizeSession.
                    kpiRegistry.setEndInfo(recent, snapshotKpi);
                    String current = recent.getTbmKpiPart().getValues().get(eqKpiEvents.getServerId());
                    String updated = formatter.format(pKpi);

                    // A non-null pId closes the record without comparing values, and the next
                    // record starts with the same values; updated is not stored.
                    if (pId != null) {
                        EQLog.i(TAG, "Subevent changes detected, consolidate KPI");
                        finalizeSession(recent, timestamp, snapshotKpi, getGpsConfig().isEnabled(), eqKpiEvents);
                        onSnapshotCells(timestamp, snapshotKpi, recent.getTbmKpiPart().getValues());
                    } else if (current == null) {
                        EQLog.i(TAG, "[" + simId.getSlotIndex() + "] Initialize the " + String.valueOf(eqKpiEvents) + " with " + String.valueOf(pKpi));
                        recent.getTbmKpiPart().getValues().put(eqKpiEvents.getServerId(), updated);
                        persister.save(recent);

                    } else if (!current.equals(updated)) {
                        EQLog.i(TAG, "[" + simId.getSlotIndex() + "], Changes detected for " + String.valueOf(eqKpiEvents) + " from " + current + " to : " + updated);
                        finalizeSession(recent, timestamp, snapshotKpi, getGpsConfig().isEnabled(), eqKpiEvents);
                        recent.getTbmKpiPart().getValues().put(eqKpiEvents.getServerId(), updated);
                        onSnapshotCells(timestamp, snapshotKpi, recent.getTbmKpiPart().getValues());
                    }
                }
            }
        });
    }

    @Override
    protected String getTbmName() {
        return "TBM_BATTERY";
    }
}
