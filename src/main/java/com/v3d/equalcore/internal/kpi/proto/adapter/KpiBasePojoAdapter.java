/*
 * Converts an EQKpiBase into its protobuf Kpi message. Conversion starts from the mandatory fields
 * built by a separate adapter. It then fills the common KPI fields through the null-preserving
 * wrapper helpers. Each sub-part (SIM, battery, techno, radio, wifi, GPS, activity, custom, device
 * information and, when present, home gateway and fixed line) goes to its own part adapter, with a
 * fresh adapter instance created for every call.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.ActivityPartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.BatteryBeginPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.BatteryEndPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.CustomPartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.DeviceInformationPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.FixedLinePartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.GpsPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.HomeGatewayPartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.RadioBeginLightPartPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.RadioEndPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.SimPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.TechnoBeginPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.TechnoEndPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.WifiBeginPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts.WifiEndPojoAdapter;

import fr.v3d.model.proto.Kpi;

/**
 * The adapter for {@link EQKpiBase}
 */
public class KpiBasePojoAdapter implements KpiProtoAdapter<EQKpiBase, Kpi>{

    /**
     * Timestamp maximum value in seconds
     */
    private static final long MAX_TIMESTAMP_VALUE_IN_SECONDS = 9999999999L;


    /**
     * Normalises a scenario ID that may be a timestamp in seconds or in milliseconds to seconds.
     * For example, 1600000000000 exceeds the limit and becomes 1600000000, while 1600000000 is
     * returned unchanged; null gives null.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    private Long getScenarioIdInSeconds(@Nullable Long iScenarioId) {

        if (iScenarioId != null) {
            // The limit is the largest ten-digit value, so any larger value is taken as
            // milliseconds; the integer division drops the sub-second remainder.
            if (iScenarioId > MAX_TIMESTAMP_VALUE_IN_SECONDS) {

                //Scenario ID is an ms timestamp => convert it to seconds value
                return iScenarioId / 1000L;
            } else {

                //Scenario ID is already in seconds => return it as it is
                return iScenarioId;
            }
        }

        return null;
    }



    /**
     * The mandatory message is built first and reopened with newBuilder, so the setters below add
     * to the fields it already holds. The scenario ID goes through the seconds conversion, and the
     * event ID is the trigger's server ID, or null when there is no trigger. The mode ID is set
     * only when a mode exists, so fromMode never receives null. Unlike the other parts, the techno
     * begin and end adapters receive the whole KPI rather than a single sub-part.
     */
    @NonNull
    @Override
    public Kpi generateProtocolBufferFromKpi(@NonNull EQKpiBase iKpi) {

        //Get scenario ID in seconds
        Long lScenarioId = getScenarioIdInSeconds(iKpi.getScenarioId());

        //Fill mandatory data
        Kpi.Builder lBuilder = new MandatoryKpiPojoAdapter().generateProtocolBufferFromKpi(iKpi).newBuilder();

        //Fill Kpi data part
        if (iKpi.getMode() != null)
            lBuilder.mode_id(ProtocolBufferWrapper.getValue(EQServiceFactory.fromMode(iKpi.getMode()).getKey()));

        //Build others data objets
        lBuilder.scenario_id(ProtocolBufferWrapper.getValue(lScenarioId))
                .event_id(ProtocolBufferWrapper.getValue(iKpi.getEventTriggerId() != null ? iKpi.getEventTriggerId().getServerId() : null))
                .connection_id(ProtocolBufferWrapper.getValue(iKpi.getConnectionId()))
                .iteration(ProtocolBufferWrapper.getValue(iKpi.getIteration()))
                .campaign_id(ProtocolBufferWrapper.getValue(iKpi.getCampaignId()))
                .group_id(ProtocolBufferWrapper.getValue(iKpi.getGroupId()))
                .sim(new SimPojoAdapter().generateProtocolBufferFromKpi(iKpi.getSimInfos()))
                .battery_begin(new BatteryBeginPojoAdapter().generateProtocolBufferFromKpi(iKpi.getBatteryInfoStart()))
                .battery_end(new BatteryEndPojoAdapter().generateProtocolBufferFromKpi(iKpi.getBatteryInfoEnd()))
                .techno_begin(new TechnoBeginPojoAdapter().generateProtocolBufferFromKpi(iKpi))
                .techno_end(new TechnoEndPojoAdapter().generateProtocolBufferFromKpi(iKpi))
                .radio_begin(new RadioBeginLightPartPojoAdapter().generateProtocolBufferFromKpi(iKpi.getRadioInfoStart()))
                .radio_end(new RadioEndPojoAdapter().generateProtocolBufferFromKpi(iKpi.getRadioInfoEnd()))
                .wifi_begin(new WifiBeginPojoAdapter().generateProtocolBufferFromKpi(iKpi.getWifiInfoStart()))
                .wifi_end(new WifiEndPojoAdapter().generateProtocolBufferFromKpi(iKpi.getWifiInfoEnd()))
                .gps(new GpsPojoAdapter().generateProtocolBufferFromKpi(iKpi.getGpsInfos()))
                .activity(new ActivityPartPojoAdapter().generateProtocolBufferFromKpi(iKpi.getActivity()))
                .custom(new CustomPartPojoAdapter().generateProtocolBufferFromKpi(iKpi.getCustomKpiPart()))
                .device_information(new DeviceInformationPojoAdapter().generateProtocolBufferFromKpi(iKpi.getDeviceInformationKpiPart()));

        //Create the Gateway part
        GatewayKpiPart homeGatewayKpiPart = iKpi.getGatewayKpiPart();
        // Home gateway and fixed line are both derived from the same gateway part; when that part
        // is absent, neither field is set on the builder.
        if (homeGatewayKpiPart != null){
            lBuilder.home_gateway(new HomeGatewayPartPojoAdapter().generateProtocolBufferFromKpi(homeGatewayKpiPart))
                    .fixed_line(new FixedLinePartPojoAdapter().generateProtocolBufferFromKpi(homeGatewayKpiPart));
        }

        return lBuilder.build();
    }

    @NonNull
    @Override
    public EQKpiBase generateKpiFromProtocolBuffer(@NonNull Kpi iKpi, @Nullable Integer iUserId) {
        throw new RuntimeException("Not implemented");
    }
}
