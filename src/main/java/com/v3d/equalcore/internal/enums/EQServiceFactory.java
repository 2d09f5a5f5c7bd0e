/*
 * Maps each EQService to the name of its configuration section and to its KPI class, and maps each
 * EQServiceMode to the numeric key used in KPI messages. Every service lookup goes through the
 * linear scan in fromService; forService, getService, getServiceConfig and getServiceInfo delegate
 * to it, so they all return the same constant and throw the same way.
 */
package com.v3d.equalcore.internal.enums;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.kpi.base.EQApplicationStatisticsKpi;
import com.v3d.equalcore.internal.kpi.base.EQCoverageKpi;
import com.v3d.equalcore.internal.kpi.base.EQFtpKpi;
import com.v3d.equalcore.internal.kpi.base.EQHandsFreeKpi;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.kpi.base.EQMailKpi;
import com.v3d.equalcore.internal.kpi.base.EQMmsKpi;
import com.v3d.equalcore.internal.kpi.base.EQNetstatKpi;
import com.v3d.equalcore.internal.kpi.base.EQPingKpi;
import com.v3d.equalcore.internal.kpi.base.EQSmsKpi;
import com.v3d.equalcore.internal.kpi.base.EQTbmKpi;
import com.v3d.equalcore.internal.kpi.base.EQVideoKpi;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.base.EQWebKpi;
import com.v3d.equalcore.internal.kpi.base.EventQuestionnaireKpi;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;

/**
 * For each service: its name, the name of its configuration section and the class of its KPI
 * (null for a service with no KPI table of its own).
 */
public enum EQServiceFactory {
    /**
     * Each EQService needs a constant here, or every lookup for it throws. With two constants for
     * one service, the first one declared wins. The config name can differ from the service name:
     * HTTP reads the section "throughput".
     */
    VOICE(EQService.VOICE, "voice", EQVoiceKpi.class),
    SMS(EQService.SMS, "sms", EQSmsKpi.class),
    MMS(EQService.MMS, "mms", EQMmsKpi.class),
    MAIL(EQService.MAIL, "mail", EQMailKpi.class),
    HTTP(EQService.HTTP, "throughput", EQHttpKpi.class),
    FTP(EQService.FTP, "ftp", EQFtpKpi.class),
    PING(EQService.PING, "ping", EQPingKpi.class),
    WEB(EQService.WEB, "web", EQWebKpi.class),
    VIDEO_STREAMING(EQService.VIDEO_STREAMING, "video", EQVideoKpi.class),
    SHOOTER(EQService.SHOOTER, "mscore", ShooterKpi.class),
    SCORING(EQService.SCORING, "scoring", ScoringKpi.class),
    COVERAGE(EQService.COVERAGE, "coverage", EQCoverageKpi.class),
    CHAINED_TEST(EQService.CHAINED_TEST, "chainedtests", null),
    NETSTAT(EQService.NETSTAT, "netstat", EQNetstatKpi.class),
    HANDSFREE_DETECTION(EQService.HANDSFREE_DETECTION, "handsfree", EQHandsFreeKpi.class),
    /**
     * The three TBM services share one section name and one KPI class, so only the service field
     * tells them apart.
     */
    TBM_BEARER(EQService.TBM_BEARER, "timebasedmonitoring", EQTbmKpi.class),
    TBM_BEARER_AGG(EQService.TBM_BEARER_AGG, "timebasedmonitoring", EQTbmKpi.class),
    TBM_BATTERY(EQService.TBM_BATTERY, "timebasedmonitoring", EQTbmKpi.class),
    APPLICATIONS_STATISTICS(EQService.APPLICATIONS_STATISTICS, "application_statistics", EQApplicationStatisticsKpi.class),
    EVENT_QUESTIONNAIRE(EQService.EVENT_QUESTIONNAIRE, "event_questionnaires", EventQuestionnaireKpi.class);

    private final EQService service;
    private final String configName;
    private final Class<?> serviceObject;

    EQServiceFactory(EQService service, String configName, Class<?> serviceObject) {
        this.service = service;
        this.configName = configName;
        this.serviceObject = serviceObject;
    }

    @NonNull
    public static EQServiceFactory fromService(@NonNull EQService service) {
        for (EQServiceFactory factory : values()) {
            if (factory.service == service) {
                return factory;
            }
        }
        throw new IllegalArgumentException("No factory for " + service);
    }

    /**
     * Key of a service mode in the KPI messages (mode_id), one per {@link EQServiceMode}.
     */
    public enum Mode {
        /**
         * Keys are explicit, so OCM stays 1, SSM 2 and SLM 3 whatever the order of declaration.
         */
        OCM(1), SSM(2), SLM(3);

        private final int key;

        Mode(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }

    @NonNull
    public static Mode fromMode(@NonNull EQServiceMode mode) {
        // Matches by constant name, so EQServiceMode.SLM gives Mode.SLM with key 3. A mode whose
        // name isn't OCM, SSM or SLM makes valueOf throw IllegalArgumentException, so renaming a
        // constant on either side breaks this mapping.
        return Mode.valueOf(mode.name());
    }

    @NonNull
    public static EQServiceFactory forService(@NonNull EQService service) {
        return fromService(service);
    }

    @NonNull
    public static EQServiceFactory getService(@NonNull EQService service) {
        return fromService(service);
    }

    @NonNull
    public static EQServiceFactory getServiceConfig(@NonNull EQService service) {
        return fromService(service);
    }

    @NonNull
    public static EQServiceFactory getServiceInfo(@NonNull EQService service) {
        return fromService(service);
    }

    public String getServiceName() {
        // Returns the EQService constant's name, for example "HTTP" for HTTP, while getConfigName
        // gives "throughput" for the same entry.
        return service.name();
    }

    public String getConfigName() {
        return configName;
    }

    @Nullable
    public Class<?> getServiceObject() {
        // Null for CHAINED_TEST, so callers must check the result before using the class.
        return serviceObject;
    }
}
