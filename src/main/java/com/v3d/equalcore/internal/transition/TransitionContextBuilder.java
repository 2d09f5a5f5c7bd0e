package com.v3d.equalcore.internal.transition;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.server.ConfigLoader;
import com.v3d.equalcore.internal.configuration.server.ServerConfigParams;
import com.v3d.equalcore.internal.kpi.part.EQDeviceKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds parameters for validating transition values
 */
public class TransitionContextBuilder {

    @NonNull
    private final KpiProviderService kpiProvider;

    @NonNull
    private final ManagerRegistry licenseManager;

    @NonNull
    private final Context context;

    /**
     * Constructor
     * @param context context used to locate the configuration file
     * @param kpiProvider a source for KPI fields
     * @param licenseManager gives access to the license state
     */
    public TransitionContextBuilder(@NonNull Context context, @NonNull KpiProviderService kpiProvider, @NonNull ManagerRegistry licenseManager) {
        this.context = context;
        this.kpiProvider = kpiProvider;
        this.licenseManager = licenseManager;
    }

    /**
     * Retrieves all KPI part required to evaluate if a transition should be triggered
     *
     * @return a ServerConfigParams containing all required fields to evaluate a transition
     */
    @NonNull
    public ServerConfigParams buildConfiguration(@NonNull LastGpsHolder gpsHolder, @Nullable Long lastConfigTimestamp) {

        final EQRadioKpiPart radioKpiPart = new EQRadioKpiPart();
        kpiProvider.fillKpi2(radioKpiPart);
        // Any of the three roaming states counts as roaming.
        final boolean networkRoaming = radioKpiPart.getNetState() == EQNetworkStatus.ROAMING ||
                radioKpiPart.getNetState() == EQNetworkStatus.ROAMING_INTERNATIONAL ||
                radioKpiPart.getNetState() == EQNetworkStatus.ROAMING_NATIONAL;

        final long configLastModifiedTimestamp = ConfigLoader.configFile(context).lastModified();

        // the maximum of last configuration change (from android file system) and the given last configuration change
        final long latestConfigTimestamp = lastConfigTimestamp != null? Math.max(configLastModifiedTimestamp, lastConfigTimestamp) : configLastModifiedTimestamp;

        // determine sim public land mobile networks (plmn is formed by combination of mcc and mnc)
        final List<Pair<Integer, Integer>> plmns = new ArrayList<>();

        final EQSimKpiPart simKpiPart = kpiProvider.fillKpi2(new EQSimKpiPart());
        // Only one SIM is read, so the list holds at most one pair. If the SIM status is unknown,
        // the list stays empty and sim_operator filters fail unless flagged.
        if (simKpiPart.getStatus() != EQSimStatus.UNKNOWN) {
            plmns.add(new Pair<>(simKpiPart.getMcc(), simKpiPart.getMnc()));
        }

        final EQDeviceKpiPart deviceKpiPart = new EQDeviceKpiPart();
        kpiProvider.fillKpi2(deviceKpiPart);

        // is a live license available?
        boolean isLicenseActive = licenseManager.getAgentInfoManager().isLicenseActive();
        // The arguments are positional and must match the ServerConfigParams constructor order.
        return new ServerConfigParams(
                gpsHolder.getGpsPart(), // location
                latestConfigTimestamp,
                deviceKpiPart.getManufacturer(),
                deviceKpiPart.getModel(),
                deviceKpiPart.getOsVersion(),
                networkRoaming,
                plmns,
                deviceKpiPart.getDqaVersionName(),
                String.valueOf(deviceKpiPart.getDqaType()),
                isLicenseActive);
    }
}
