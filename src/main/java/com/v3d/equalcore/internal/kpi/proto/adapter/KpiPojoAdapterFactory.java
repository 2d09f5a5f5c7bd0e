/*
 * Converts KPIs to the Kpi protocol buffer message and back, choosing the adapter by KPI class
 * when encoding and by the message's contents when decoding. Scoring and shooter KPIs go to their
 * own adapters. Boot KPIs get a BOOT type and a boot message. Any other KPI goes through the base
 * adapter. On decode, KPIs outside the scoring, shooter and boot cases are first created by
 * MandatoryKpiPojoAdapter from the type string, then filled by fillKpiBase. fillKpiBase is also
 * called by the scoring and shooter adapters, so it is the one place where base values and parts
 * are read back.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.kpi.proto.ProtocolBufferWrapper;
import com.v3d.equalcore.internal.kpi.proto.adapter.base.ScoringKpiPojoAdapter;
import com.v3d.equalcore.internal.kpi.proto.adapter.base.ShooterKpiPojoAdapter;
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
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import fr.v3d.model.proto.Boot;
import fr.v3d.model.proto.Kpi;

/**
 * Chooses the adapter of a KPI: the spooler and the post-processing convert every KPI to its
 * protocol buffer message, and the post-processing converts the message back to the KPI.
 */
public class KpiPojoAdapterFactory {

    /**
     * A single shared instance; the factory holds no state and creates new adapters for each call.
     */
    private static final KpiPojoAdapterFactory INSTANCE = new KpiPojoAdapterFactory();

    /** The type of a boot KPI, which has no service */
    private static final String BOOT_KPI_TYPE = "BOOT";

    public static KpiPojoAdapterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return the message of the KPI
     * @throws PojoAdapterException when no adapter converts this kind of KPI
     */
    @NonNull
    public Kpi generatePojoFromKpi(@NonNull EQKpiInterface kpi) {
        // ScoringKpi, ShooterKpi and EQBootKpi are all EQKpiBase subclasses, so they must be
        // tested before the generic EQKpiBase branch. Otherwise their mscore or boot data would be
        // dropped.
        if (kpi instanceof ScoringKpi) {
            return new ScoringKpiPojoAdapter().generateProtocolBufferFromKpi((ScoringKpi) kpi);
        }
        if (kpi instanceof ShooterKpi) {
            return new ShooterKpiPojoAdapter().generateProtocolBufferFromKpi((ShooterKpi) kpi);
        }
        if (kpi instanceof EQBootKpi) {
            EQBootFlag event = ((EQBootKpi) kpi).getEvent();
            // newBuilder copies the base message, so only kpi_type is replaced and the boot
            // message is added; every other base field is kept.
            return new KpiBasePojoAdapter().generateProtocolBufferFromKpi((EQKpiBase) kpi).newBuilder()
                    .kpi_type(BOOT_KPI_TYPE)
                    .boot(new Boot.Builder().boot_event_id(ProtocolBufferWrapper.getValue(event != null ? event.getCode() : null)).build())
                    .build();
        }
        if (kpi instanceof EQKpiBase) {
            return new KpiBasePojoAdapter().generateProtocolBufferFromKpi((EQKpiBase) kpi);
        }
        // Reached only for an EQKpiInterface that is not an EQKpiBase.
        throw new PojoAdapterException("No protocol buffer adapter for " + kpi.getClass().getName());
    }

    /**
     * @return the KPI of the message, of the class of its type
     * @throws PojoAdapterException when the type of the message names no KPI
     */
    @NonNull
    public EQKpiInterface generateKpiFromProtocolBuffer(@NonNull Kpi proto, @Nullable Integer userId) {
        // The type string is compared with the EQService enum names, the same names the encoders
        // write for these services.
        if (EQService.SCORING.name().equals(proto.kpi_type)) {
            return new ScoringKpiPojoAdapter().generateKpiFromProtocolBuffer(proto, userId);
        }
        if (EQService.SHOOTER.name().equals(proto.kpi_type)) {
            return new ShooterKpiPojoAdapter().generateKpiFromProtocolBuffer(proto, userId);
        }
        // Boot KPIs are recognised by the presence of a boot message, not by their BOOT type, and
        // this test comes before the generic path.
        if (proto.boot != null) {
            Integer code = ProtocolBufferWrapper.getValue(proto.boot.boot_event_id);
            EQBootFlag event = null;
            // Every flag is scanned and the last one whose code matches wins. A missing or unknown
            // code leaves the event null.
            for (EQBootFlag flag : EQBootFlag.values()) {
                if (code != null && flag.getCode() == code) {
                    event = flag;
                }
            }
            return fillKpiBase(new EQBootKpi(event), proto);
        }
        // userId is passed on only here and to the scoring and shooter adapters; the boot path
        // does not use it.
        return fillKpiBase(new MandatoryKpiPojoAdapter().generateKpiFromProtocolBuffer(proto, userId), proto);
    }

    /**
     * Sets on the KPI the base values and parts of the message, as {@link KpiBasePojoAdapter}
     * writes them.
     *
     * @return the KPI
     */
    @NonNull
    public static <K extends EQKpiBase> K fillKpiBase(@NonNull K kpi, @NonNull Kpi proto) {
        // The session id is read from created_at_agent_ms, the field MandatoryKpiPojoAdapter
        // writes it to. It is set only when present, so otherwise the new KPI keeps its default.
        Long sessionId = ProtocolBufferWrapper.getValue(proto.created_at_agent_ms);
        if (sessionId != null) {
            kpi.setSessionId(sessionId);
        }
        Integer modeId = ProtocolBufferWrapper.getValue(proto.mode_id);
        // The stored id is matched against the service factory key of each mode. If nothing
        // matches, the mode is left as the KPI had it.
        for (EQServiceMode mode : EQServiceMode.values()) {
            if (modeId != null && modeId.equals(EQServiceFactory.fromMode(mode).getKey())) {
                kpi.setMode(mode);
            }
        }
        Long scenarioId = ProtocolBufferWrapper.getValue(proto.scenario_id);
        if (scenarioId != null) {
            kpi.setScenarioId(scenarioId);
        }
        Integer eventId = ProtocolBufferWrapper.getValue(proto.event_id);
        // Unlike the fields around them, the event and connection ids are always set, so a missing
        // value overwrites them with null.
        kpi.setEventId(eventId != null ? EQKpiEvents.fromInt(eventId) : null);
        kpi.setConnectionId(ProtocolBufferWrapper.getValue(proto.connection_id));
        Integer iteration = ProtocolBufferWrapper.getValue(proto.iteration);
        if (iteration != null) {
            kpi.setIteration(iteration);
        }
        Integer campaignId = ProtocolBufferWrapper.getValue(proto.campaign_id);
        if (campaignId != null) {
            kpi.setCampaignId(campaignId);
        }
        Integer groupId = ProtocolBufferWrapper.getValue(proto.group_id);
        if (groupId != null) {
            kpi.setGroupId(groupId);
        }
        // Each part adapter receives the message field even when it is null. The activity and
        // battery-begin adapters return an empty part in that case, not null.
        kpi.setSimInfos(new SimPojoAdapter().generateKpiFromProtocolBuffer(proto.sim));
        kpi.setBatteryInfoStart(new BatteryBeginPojoAdapter().generateKpiFromProtocolBuffer(proto.battery_begin));
        kpi.setBatteryInfoEnd(new BatteryEndPojoAdapter().generateKpiFromProtocolBuffer(proto.battery_end));
        kpi.setTechnologyStart(new TechnoBeginPojoAdapter().generateKpiFromProtocolBuffer(proto.techno_begin));
        kpi.setTechnologyEnd(new TechnoEndPojoAdapter().generateKpiFromProtocolBuffer(proto.techno_end));
        kpi.setRadioInfoStart(new RadioBeginLightPartPojoAdapter().generateKpiFromProtocolBuffer(proto.radio_begin));
        kpi.setRadioInfoEnd(new RadioEndPojoAdapter().generateKpiFromProtocolBuffer(proto.radio_end));
        kpi.setWifiInfoStart(new WifiBeginPojoAdapter().generateKpiFromProtocolBuffer(proto.wifi_begin));
        kpi.setWifiInfoEnd(new WifiEndPojoAdapter().generateKpiFromProtocolBuffer(proto.wifi_end));
        kpi.setGpsInfos(new GpsPojoAdapter().generateKpiFromProtocolBuffer(proto.gps));
        kpi.setActivity(new ActivityPartPojoAdapter().generateKpiFromProtocolBuffer(proto.activity));
        kpi.setCustomKpiPart(new CustomPartPojoAdapter().generateKpiFromProtocolBuffer(proto.custom));
        kpi.setDeviceInformationKpiPart(new DeviceInformationPojoAdapter().generateKpiFromProtocolBuffer(proto.device_information));
        // The gateway part is written as both messages, or neither
        if (proto.home_gateway != null && proto.fixed_line != null) {
            // The home gateway adapter fills a fresh part, and the fixed line adapter then adds to
            // that same part. If only one of the two messages is present, no gateway part is set.
            GatewayKpiPart gateway = new HomeGatewayPartPojoAdapter().generateKpiFromProtocolBuffer(proto.home_gateway, new GatewayKpiPart());
            kpi.setGatewayKpiPart(new FixedLinePartPojoAdapter().generateKpiFromProtocolBuffer(proto.fixed_line, gateway));
        }
        return kpi;
    }

    /**
     * A KPI or a message that no adapter converts
     */
    public static class PojoAdapterException extends RuntimeException {

        public PojoAdapterException(String message) {
            super(message);
        }
    }
}
