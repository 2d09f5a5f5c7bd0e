/*
 * Snapshot of device conditions that the doctor rules read to accept or reject a run: SIM,
 * network, data, Wi-Fi, data saver, screen, technology and radio. The nested Builder starts every
 * field at an UNKNOWN, empty, off or -1 default. Callers then overwrite fields from KPI parts in
 * any order, and build() passes the current values to a new instance. The constructor is
 * package-visible for tests; other code goes through the Builder.
 */
package com.v3d.equalcore.internal.scenario.doctor;

import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQScreenKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;

public final class DeviceState {

    @NonNull
    private final EQSimStatus simStatus;

    @NonNull
    private final EQNetworkStatus networkStatus;

    @NonNull
    private final EQDataStatus dataStatus;

    /**
     * Null when no detailed state was supplied; DataRule then skips its detailed-state checks.
     */
    @Nullable
    private final NetworkInfo.DetailedState detailedState;

    @NonNull
    private final EQWiFiStatus wifiStatus;

    /**
     * Raw restrict-background value that DataRule compares with the ConnectivityManager constants;
     * it is -1 when the Builder never set it.
     */
    private final int dataSaverStatus;

    private final boolean screenOn;

    /**
     * Read by BearerGenerationRule, which takes the generation of this part's bearer.
     */
    @NonNull
    private final EQTechnologyKpiPart technology;

    /**
     * Read by TechnologyGenerationRule for its technology generation. It is set separately from
     * networkStatus and dataStatus, which the Builder copies out of a radio part.
     */
    @NonNull
    private EQRadioKpiPart radio;

    /**
     * Assigns each argument as given, with no validation; tests call it directly and other callers
     * use the Builder.
     */
    @VisibleForTesting
    DeviceState(@NonNull EQSimStatus simStatus, @NonNull EQNetworkStatus networkStatus,
                @NonNull EQDataStatus dataStatus,
                @Nullable NetworkInfo.DetailedState detailedState,
                @NonNull EQWiFiStatus wifiStatus, int dataSaverStatus, boolean screenOn,
                @NonNull EQTechnologyKpiPart technology, @NonNull EQRadioKpiPart radio) {
        this.simStatus = simStatus;
        this.networkStatus = networkStatus;
        this.dataStatus = dataStatus;
        this.detailedState = detailedState;
        this.wifiStatus = wifiStatus;
        this.dataSaverStatus = dataSaverStatus;
        this.screenOn = screenOn;
        this.technology = technology;
        this.radio = radio;
    }

    @Nullable
    public NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    @NonNull
    public EQDataStatus getDataStatus() {
        return dataStatus;
    }

    @NonNull
    public EQTechnologyKpiPart getTechnology() {
        return technology;
    }

    @NonNull
    public EQNetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    @NonNull
    public EQRadioKpiPart getRadio() {
        return radio;
    }

    public int getDataSaverStatus() {
        return dataSaverStatus;
    }

    @NonNull
    public EQSimStatus getSimStatus() {
        return simStatus;
    }

    @NonNull
    public EQWiFiStatus getWifiStatus() {
        return wifiStatus;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    /**
     * Each with-method overwrites one or two fields and returns this for chaining, so a later call
     * for the same field wins. Fields that are never set keep the defaults below.
     */
    public static final class Builder {

        @NonNull
        private EQSimStatus simStatus = EQSimStatus.UNKNOWN;

        @NonNull
        private EQNetworkStatus networkStatus = EQNetworkStatus.UNKNOWN;

        /**
         * The default technology and radio parts are created once per Builder, so two build()
         * calls on one Builder share the same part objects.
         */
        @NonNull
        private EQTechnologyKpiPart technology = new EQTechnologyKpiPart();

        @NonNull
        private EQRadioKpiPart radio = new EQRadioKpiPart();

        @NonNull
        private EQDataStatus dataStatus = EQDataStatus.UNKNOWN;

        @NonNull
        private EQWiFiStatus wifiStatus = EQWiFiStatus.UNKNOWN;

        @Nullable
        private NetworkInfo.DetailedState detailedState = null;

        /**
         * -1 matches none of the ConnectivityManager restrict-background constants, so an unset
         * value never reads as data saver enabled.
         */
        private int dataSaverStatus = -1;

        private boolean screenOn = false;

        /**
         * Only the SIM status is kept from the part.
         */
        public Builder withSimKpi(EQSimKpiPart simKpi) {
            this.simStatus = simKpi.getStatus();
            return this;
        }

        public Builder withRadio(@NonNull EQRadioKpiPart radio) {
            this.radio = radio;
            return this;
        }

        public Builder withWifiKpi(EQWiFiKpiPart wifiKpi) {
            this.wifiStatus = wifiKpi.getStatus();
            return this;
        }

        /**
         * Takes both network status and data status from one radio part; the radio field itself is
         * set only by withRadio.
         */
        public Builder withNetworkKpi(EQRadioKpiPart radioKpi) {
            this.networkStatus = radioKpi.getNetworkStatus();
            this.dataStatus = radioKpi.getDataStatus();
            return this;
        }

        public Builder withTechnology(@NonNull EQTechnologyKpiPart technology) {
            this.technology = technology;
            return this;
        }

        public Builder withDetailedState(@Nullable NetworkInfo.DetailedState detailedState) {
            this.detailedState = detailedState;
            return this;
        }

        public Builder withDataSaverStatus(int dataSaverStatus) {
            this.dataSaverStatus = dataSaverStatus;
            return this;
        }

        /**
         * Only the screen-on flag is taken from the part.
         */
        public Builder withScreenKpi(EQScreenKpiPart screenKpi) {
            this.screenOn = screenKpi.isScreenOn();
            return this;
        }

        public DeviceState build() {
            return new DeviceState(simStatus, networkStatus, dataStatus, detailedState, wifiStatus, dataSaverStatus, screenOn, technology, radio);
        }
    }
}
