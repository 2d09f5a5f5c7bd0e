/*
 * Builds the starting per-slot snapshots a TriggerDataManager begins from. For each SIM the
 * tracker reports, it reads that slot's radio state and the device-wide screen state from the KPI
 * provider and checks tethering. It then fills a TriggerData keyed by the SIM's slot index.
 * Foreground application and data activity are left at their builder defaults.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQScreenKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.ConnectivityUtils;

import java.util.concurrent.ConcurrentHashMap;

import java.util.List;

public class TriggerDataFactory {

    /**
     * Build {@link ConcurrentHashMap<Integer, TriggerData>} and initialize it from {@param simTracker}
     *
     * @param context     Application context.
     * @param kpiProvider Reference to phonestate provider to retrive network generation and roaming coverage.
     * @param simTracker  Contains current sim information.
     */
    @NonNull
    public ConcurrentHashMap<Integer, TriggerData> buildTriggerDataBySlot(@NonNull Context context,
                                                                          @NonNull KpiProviderService kpiProvider,
                                                                          @NonNull SimInformationWrapper simTracker) {
        // A ConcurrentHashMap, the type TriggerDataManager takes and updates in place.
        ConcurrentHashMap<Integer, TriggerData> triggersBySlot = new ConcurrentHashMap<>();
        List<SimIdentifier> simList = simTracker.getSimIdentifiers();
        for (SimIdentifier simIdentifier : simList) {
            TriggerData triggerData = buildTriggerData(context, kpiProvider, simTracker, simIdentifier, simList).build();
            // Keyed by slot index: two identifiers with the same slot leave only the later one,
            // and an empty SIM list yields an empty map.
            triggersBySlot.put(simIdentifier.getSlotIndex(), triggerData);
        }
        return triggersBySlot;
    }

    @NonNull
    private TriggerData.Builder buildTriggerData(@NonNull Context context, @NonNull KpiProviderService kpiProvider, @NonNull SimInformationWrapper simTracker, @NonNull SimIdentifier simIdentifier, @NonNull List<SimIdentifier> simIdentifiers) {
        EQRadioKpiPart radio = new EQRadioKpiPart();
        // Radio state is read for this slot only; screen state is read without a slot.
        kpiProvider.fillKpiForSlot(simIdentifier.getSlotIndex(), radio);
        EQScreenKpiPart screen = new EQScreenKpiPart();
        kpiProvider.fillKpi(screen);
        EQNetworkStatus netStatus = radio.getNetState();
        // Both ROAMING and ROAMING_INTERNATIONAL count as roaming and are stored as 2; any other
        // status stores 1. The default-data flag uses the same rule as TriggerDataManager, so both
        // paths agree.
        return new TriggerData.Builder(System.currentTimeMillis(), simIdentifier, simTracker.getLineNumber(simIdentifier), TriggerDataManager.computeDefaultDataSim(simTracker, simIdentifiers, simIdentifier)).setGeneration(radio.getNetworkTechnology()).setRoamingOn(netStatus == EQNetworkStatus.ROAMING_INTERNATIONAL || netStatus == EQNetworkStatus.ROAMING).setTetheringOn(ConnectivityUtils.isTethering(context)).setScreenOn(screen.isScreenOn());
    }
}
