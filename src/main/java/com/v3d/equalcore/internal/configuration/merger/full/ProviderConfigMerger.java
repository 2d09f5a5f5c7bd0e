/*
 * Turns an optional server configuration, local settings, customer defaults, a provider filter, an
 * event map and the safe-mode state into one ComponentCriteria that holds a list of per-provider
 * criteria. buildSettings is the entry point: it computes the component-level switch and hands off
 * to buildProviderList, which calls one builder per provider in a fixed order. Most builders
 * require the report-data setting and the filter's permission for a provider class, plus either
 * any enabled service or the section's own enable flag. When the server configuration or its
 * section is absent, most builders fall back to their criteria type's no-argument constructor. The
 * SMS, MMS, voice and ISHO builders also turn survey tests into event-map entries through
 * surveyTestMap.
 */
package com.v3d.equalcore.internal.configuration.merger.full;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.customer.ClusterIdProvider;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.exception.ConfigurationParsingException;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.configuration.server.model.SurveyTest;
import com.v3d.equalcore.internal.configuration.server.model.slm.Slm;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmApplicationStatistics;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmApplicationUsage;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmCoverage;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmIsho;
import com.v3d.equalcore.internal.configuration.server.model.slm.SlmVoice;
import com.v3d.equalcore.internal.configuration.server.model.slm.Voice;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsUsage;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationusage.ApplicationParams;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationusage.MonitoredApplication;
import com.v3d.equalcore.internal.configuration.server.model.slm.coverage.CoverageParams;
import com.v3d.equalcore.internal.configuration.server.model.slm.isho.IshoParams;
import com.v3d.equalcore.internal.configuration.server.model.slm.voice.Rule;
import com.v3d.equalcore.internal.configuration.server.model.slm.voice.RuleArg;
import com.v3d.equalcore.internal.configuration.server.model.slm.voice.Rules;
import com.v3d.equalcore.internal.configuration.server.model.slm.voice.StatusCalculation;
import com.v3d.equalcore.internal.configuration.server.model.slm.voice.VoiceObservation;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.criteria.AirplaneModeCriteria;
import com.v3d.equalcore.internal.criteria.BooleanCriteria;
import com.v3d.equalcore.internal.criteria.CellularCriteria;
import com.v3d.equalcore.internal.criteria.ClusterCriteria;
import com.v3d.equalcore.internal.criteria.Criteria2;
import com.v3d.equalcore.internal.criteria.BackgroundCriteria;
import com.v3d.equalcore.internal.criteria.CountCriteria;
import com.v3d.equalcore.internal.criteria.DetailedCriteria;
import com.v3d.equalcore.internal.criteria.EntryMapCriteria;
import com.v3d.equalcore.internal.criteria.ItemListCriteria;
import com.v3d.equalcore.internal.criteria.NameListCriteria;
import com.v3d.equalcore.internal.criteria.NamedEntryCriteria;
import com.v3d.equalcore.internal.criteria.PowerSaveCriteria;
import com.v3d.equalcore.internal.criteria.RangeCriteria;
import com.v3d.equalcore.internal.criteria.RoamingAllowedCriteria;
import com.v3d.equalcore.internal.criteria.RoamingConfig;
import com.v3d.equalcore.internal.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.criteria.ScreenOnCriteria;
import com.v3d.equalcore.internal.criteria.TimedCriteria;
import com.v3d.equalcore.internal.criteria.TimestampMapCriteria;
import com.v3d.equalcore.internal.criteria.TrackedEntryCriteria;
import com.v3d.equalcore.internal.criteria.WifiOnlyCriteria;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.kpi.voice.SlmStatusCalculator;
import com.v3d.equalcore.internal.kpi.voice.VoiceConfig;
import com.v3d.equalcore.internal.kpi.voice.VoiceKpiClassifier;
import com.v3d.equalcore.internal.core.slm.voice.rules.RuleTypeResolver;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.impl.applications.usage.ApplicationUsageProvider;
import com.v3d.equalcore.internal.provider.coverage.SlmCoverageProvider;
import com.v3d.equalcore.internal.provider.handover.IshoProvider;
import com.v3d.equalcore.internal.provider.impl.connection.ConnectionProvider;
import com.v3d.equalcore.internal.provider.impl.device.DeviceKpiProvider;
import com.v3d.equalcore.internal.provider.impl.handsfree.HandsFreeEventsProvider;
import com.v3d.equalcore.internal.provider.impl.locationservice.activity.ActivityKpiProvider;
import com.v3d.equalcore.internal.provider.impl.sim.SimKpiProvider;
import com.v3d.equalcore.internal.provider.impl.sms.SmsProvider;
import com.v3d.equalcore.internal.provider.impl.voice.VoiceKpiProvider;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiProvider;
import com.v3d.equalcore.internal.provider.mms.MmsProvider;
import com.v3d.equalcore.internal.provider.radio.RadioProvider;
import com.v3d.equalcore.internal.provider.status.GpsProvider;
import com.v3d.equalcore.internal.provider.status.NetworkKpiProvider;
import com.v3d.equalcore.internal.provider.status.ScreenKpiProvider;
import com.v3d.equalcore.internal.provider.status.battery.BatteryProvider;
import com.v3d.equalcore.internal.scenario.criteria.ComponentCriteria;
import com.v3d.equalcore.internal.scenario.settings.components.CriteriaComponent;
import com.v3d.equalcore.internal.scenario.criteria.EventMapCriterion;
import com.v3d.equalcore.internal.settings.keys.CounterKey;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the provider configurations from the server configuration and the local settings.
 */
class ProviderConfigMerger extends StepConfigMerger {

    /**
     * Hands both values to StepConfigMerger. buildSettings and the builders below read the server
     * configuration and settings only from their own parameters, never from what this constructor
     * passes up.
     */
    ProviderConfigMerger(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings) {
        super(pServerConfig, pConfigSettings);
    }

    /**
     * Maps each rule's priority to that rule's id, so a priority can be looked up to find which
     * rule to apply. If two rules share a priority, the later one in the list overwrites the
     * earlier. For example, rules (id 3, priority 1) and (id 7, priority 1) yield {1=7}. The lint
     * suppression keeps a boxed HashMap where Android lint would suggest a SparseArray.
     */
    @SuppressLint("UseSparseArrays")
    @NonNull
    private HashMap<Integer, Integer> rulePriorityMap(@NonNull Rules pRules) {
        // Presizing to the rule count only avoids rehashing while the loop fills the map; it does
        // not limit the map's size.
        HashMap<Integer, Integer> result = new HashMap<>(pRules.getRule().size());
        for (Rule rule : pRules.getRule()) {
            result.put(rule.getPriority(), rule.getId());
        }
        return result;
    }

    /**
     * Builds the wifi provider's RoamingConfig from four values: the enable gate, an ISP flag, the
     * local wifi-mode setting and a roaming mode. When a server configuration is present, its wifi
     * and data-collect sections are dereferenced without null checks, so both must exist.
     */
    @NonNull
    private RoamingConfig wifiConfig(@NonNull DefaultConfig pCustomerConfig,
                                     @Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null) {
            // All three parts must hold. For example, report data on, WifiProvider allowed by the
            // filter, but no service enabled on the server gives false.
            boolean enabled = pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, WifiProvider.class) && hasAnyServiceEnabled(pServerConfig);
            // The ISP flag is true only when the server marks wifi as an internet service provider
            // and the customer config does not set hidden-disable-IP. The roaming mode is taken
            // from the server only when roaming reporting is on locally; otherwise it is forced to
            // RoamingMode.OFF.
            return new RoamingConfig(enabled,
                    pServerConfig.getConfiguration().getWifi().isInternetServiceProvider() && !pCustomerConfig.isHiddenDisableIP(),
                    pConfigSettings.isWiFiModeEnabled(),
                    pConfigSettings.isReportDataEnabledInRoaming() ? pServerConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF);
        } else {
            return new RoamingConfig();
        }
    }

    /**
     * Uses the coverage SLM's own enable flag instead of the any-service check. The coverage
     * parameters are passed in the order DetailedCriteria takes them, together with a GPS
     * configuration built from the coverage section. Once the coverage section exists, its SLM and
     * coverage parameters are dereferenced without checks.
     */
    @NonNull
    private DetailedCriteria coverageConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null && pServerConfig.getConfiguration().getCoverage() != null) {
            SlmCoverage lSlmCoverage = pServerConfig.getConfiguration().getCoverage().getSlm();
            CoverageParams mCoverageParams = lSlmCoverage.getCoverageParams();
            boolean isEnable = lSlmCoverage.isEnable() && pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, SlmCoverageProvider.class);
            return new DetailedCriteria(isEnable, mCoverageParams.getTechnomonitored(),
                    mCoverageParams.getRssimax(),
                    mCoverageParams.getRssimin(),
                    mCoverageParams.getRssioffset(),
                    mCoverageParams.isLostcoverage(),
                    mCoverageParams.getLocationspeed(),
                    mCoverageParams.getVariationtime(),
                    createGpsConfiguration(lSlmCoverage.getGps()));
        } else {
            return new DetailedCriteria();
        }
    }

    /**
     * Unlike most builders, this one also requires the local location setting. The server can
     * switch it on in either of two ways. For example, GPS enable false but gpsStatus equal to 1,
     * with report data, location and filter all allowing, gives enabled true.
     */
    @NonNull
    private CountCriteria gpsConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null) {
            boolean enabled = pConfigSettings.isReportDataEnabled() && pConfigSettings.isLocationEnabled() && isProviderEnabled(pFilter, GpsProvider.class)
                    && (pServerConfig.getConfiguration().getGps().isEnable() || pServerConfig.getConfiguration().getGpsStatus() == 1);
            // The polling value is read from the GPS mode even when enabled is false, so the GPS
            // section must exist whenever a server configuration does.
            int polling = pServerConfig.getConfiguration().getGps().getMode();
            return new CountCriteria(enabled, polling);
        } else {
            return new CountCriteria();
        }
    }

    /**
     * The hands-free entry is gated only by the report-data setting and the filter. It does not
     * depend on the server having any service enabled, although a server configuration must be
     * present.
     */
    @NonNull
    private Criteria2 handsFreeConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null) {
            return new WifiOnlyCriteria(pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, HandsFreeEventsProvider.class));
        } else {
            return new WifiOnlyCriteria();
        }
    }

    /**
     * Gated on NetworkKpiProvider in the filter. Changing the class passed here changes which
     * provider's permission controls this entry.
     */
    @NonNull
    private BackgroundCriteria eventConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null) {
            boolean enabled = pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, NetworkKpiProvider.class) &&
                    hasAnyServiceEnabled(pServerConfig);
            return new BackgroundCriteria(enabled);
        } else {
            return new BackgroundCriteria();
        }
    }

    /**
     * Gated on RadioProvider in the filter, yet it produces a ScreenOnCriteria. The filter class
     * and the criteria type are chosen independently in each builder.
     */
    @NonNull
    private Criteria2 cellConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null) {
            boolean enabled = pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, RadioProvider.class) &&
                    hasAnyServiceEnabled(pServerConfig);
            return new ScreenOnCriteria(enabled);
        } else {
            return new ScreenOnCriteria();
        }
    }

    /**
     * Gated on ScreenKpiProvider in the filter and produces a CellularCriteria. The same
     * three-part rule applies: report data, filter permission and any enabled service.
     */
    @NonNull
    private CellularCriteria dataConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null) {
            boolean enabled = pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, ScreenKpiProvider.class) && hasAnyServiceEnabled(pServerConfig);
            return new CellularCriteria(enabled);
        } else {
            return new CellularCriteria();
        }
    }

    /**
     * Gated on SimKpiProvider in the filter. Without a server configuration it returns a
     * PowerSaveCriteria built with no arguments.
     */
    @NonNull
    private PowerSaveCriteria simConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null) {
            boolean enabled = pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, SimKpiProvider.class) && hasAnyServiceEnabled(pServerConfig);
            return new PowerSaveCriteria(enabled);
        } else {
            return new PowerSaveCriteria();
        }
    }

    /**
     * Entry point of the merger. The component-level switch and the per-provider list are computed
     * independently, so every list entry keeps its own enable flag even when the component as a
     * whole is off.
     */
    @NonNull
    ComponentCriteria buildSettings(@NonNull DefaultConfig pCustomerConfig,
                                    @Nullable ServerConfiguration pServerConfig,
                                    @NonNull final ConfigSettings pConfigSettings,
                                    @NonNull final ProviderFilter pFilter,
                                    @NonNull final EventMapCriterion pEventMapCriterion,
                                    @NonNull final SafeModeState pSafeModeState) {
        // The component is on only when report data is enabled and safe mode is exactly DISABLED.
        // For example, report data on with any other SafeModeState gives false.
        boolean isEnableComponent = pConfigSettings.isReportDataEnabled() && pSafeModeState.equals(SafeModeState.DISABLED);
        return new ComponentCriteria(isEnableComponent, buildProviderList(pCustomerConfig, pServerConfig, pConfigSettings, pFilter, pEventMapCriterion));
    }

    /**
     * Every add below is unconditional, and each builder returns a non-null value. The list
     * therefore always has exactly 21 entries, in this order, whatever the server configuration
     * contains.
     */
    @NonNull
    private ArrayList<CriteriaComponent> buildProviderList(@NonNull DefaultConfig pCustomerConfig,
                                                   @Nullable ServerConfiguration pServerConfig,
                                                   @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter, @NonNull EventMapCriterion pEventMapCriterion) {
        ArrayList<CriteriaComponent> criteriaList = new ArrayList<>();
        criteriaList.add(cellConfig(pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(wifiConfig(pCustomerConfig, pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(eventConfig(pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(lteConfig(pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(deviceConfig(pCustomerConfig, pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(simConfig(pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(dataConfig(pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(alwaysEnabledConfig());
        criteriaList.add(connectionConfig(pCustomerConfig, pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(activityConfig(pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(gpsConfig(pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(ishoConfig(pServerConfig, pConfigSettings, pFilter, pEventMapCriterion));
        criteriaList.add(coverageConfig(pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(applicationConfig(pServerConfig, pConfigSettings, pFilter));
        criteriaList.add(smsConfig(pServerConfig, pConfigSettings, pFilter, pEventMapCriterion));
        criteriaList.add(mmsConfig(pServerConfig, pConfigSettings, pFilter, pEventMapCriterion));
        criteriaList.add(voiceConfig(pServerConfig, pConfigSettings, pFilter, pEventMapCriterion));
        // The two application-statistics builders take the customer config but no provider filter,
        // so the filter has no effect on them.
        criteriaList.add(applicationStatisticsUsageConfig(pServerConfig, pConfigSettings, pCustomerConfig));
        criteriaList.add(applicationStatisticsConfig(pServerConfig, pConfigSettings, pCustomerConfig));
        criteriaList.add(handsFreeConfig(pServerConfig, pConfigSettings, pFilter));
        // The refresh entry depends only on the customer config, so it comes out the same whether
        // or not a server configuration exists.
        criteriaList.add(refreshConfig(pCustomerConfig));
        return criteriaList;
    }

    /**
     * Without a server configuration, this builder still returns a populated ClusterCriteria:
     * disabled, with version -1 and the customer folder as the type. The final argument is the raw
     * report-data setting, passed separately from the combined enabled flag.
     */
    @NonNull
    private ClusterCriteria deviceConfig(@NonNull DefaultConfig pCustomerConfig,
                                         @Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        // The customer folder is the default type, used both when there is no server configuration
        // and when the server's dqatype is null.
        String defaultDQAType = pCustomerConfig.getFolder();
        if (pServerConfig != null) {
            boolean enabled = pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, DeviceKpiProvider.class) && hasAnyServiceEnabled(pServerConfig);
            ClusterIdProvider provider = pCustomerConfig.getClusterIdProvider();
            long version = pServerConfig.getConfiguration().getVersion();
            // For example, a server dqatype of null with a customer folder value F gives F. A
            // non-null server value always takes precedence, even if it is empty.
            String dqaType = pServerConfig.getConfiguration().getDqatype() != null ? pServerConfig.getConfiguration().getDqatype() : defaultDQAType;
            return new ClusterCriteria(enabled, version, dqaType, provider, pConfigSettings.isReportDataEnabled());
        } else {
            return new ClusterCriteria(false, -1L, defaultDQAType,
                    pCustomerConfig.getClusterIdProvider(), pConfigSettings.isReportDataEnabled());
        }
    }

    /**
     * Gated on BatteryProvider in the filter and produces an AirplaneModeCriteria. The same
     * three-part enable rule used by the other status builders applies.
     */
    @NonNull
    private AirplaneModeCriteria lteConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null) {
            boolean enabled = pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, BatteryProvider.class) && hasAnyServiceEnabled(pServerConfig);
            return new AirplaneModeCriteria(enabled);
        } else {
            return new AirplaneModeCriteria();
        }
    }

    /**
     * The section's own enable flag replaces the any-service check. The SLM voice object and its
     * voice parameters must be non-null once the voice section exists. Survey tests are mapped
     * with sequence -1, as in every other caller.
     */
    @NonNull
    private TrackedEntryCriteria voiceConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter,
                                             EventMapCriterion pEventMapCriterion) {
        if (pServerConfig != null && pServerConfig.getConfiguration().getVoice() != null) {
            SlmVoice lSlmVoice = pServerConfig.getConfiguration().getVoice().getSlmVoice();
            boolean enabled = lSlmVoice.isEnable() && pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, VoiceKpiProvider.class);
            // The status calculation becomes a VoiceConfig holding both rule maps. It is built
            // even when enabled is false.
            VoiceConfig config = statusCalculation(lSlmVoice.getVoiceparams().getStatusCalculation());
            return new TrackedEntryCriteria(enabled, config,
                    surveyTestMap(lSlmVoice.getSurveyTest(), -1, pEventMapCriterion),
                    createGpsConfiguration(lSlmVoice.getGps()));
        } else {
            return new TrackedEntryCriteria();
        }
    }

    /**
     * Uses the MMS section's SLM enable flag, the report-data setting and the MmsProvider filter
     * permission. Its survey tests and GPS settings go into an EntryMapCriteria.
     */
    @NonNull
    private EntryMapCriteria mmsConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter,
                                       EventMapCriterion pEventMapCriterion) {
        if (pServerConfig != null && pServerConfig.getConfiguration().getMms() != null) {
            Slm lSlmMMS = pServerConfig.getConfiguration().getMms().getSlm();
            boolean enabled = lSlmMMS.isEnable() && pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, MmsProvider.class);
            return new EntryMapCriteria(enabled, surveyTestMap(lSlmMMS.getSurveyTest(), -1, pEventMapCriterion),
                    createGpsConfiguration(lSlmMMS.getGps()));
        } else {
            return new EntryMapCriteria();
        }
    }

    /**
     * Both maps are built from the same Rules: one maps rule id to calculator, the other maps
     * priority to rule id. A rule whose type fails to resolve is absent from the first map but
     * still present in the second, so a priority can lead to an id that has no calculator.
     */
    @NonNull
    private VoiceConfig statusCalculation(StatusCalculation pStatusCalculation) {
        return new VoiceConfig(buildRuleMap(pStatusCalculation.getRules()), rulePriorityMap(pStatusCalculation.getRules()),
                pStatusCalculation.getRadioextratime(),
                pStatusCalculation.isForcesuccess(),
                pStatusCalculation.isEnable());
    }

    /**
     * The enable value is the literal true once report data is on and the section, its SLM and its
     * parameters all exist. No provider filter is consulted. A technologyDetail of 0 becomes true,
     * and any other value becomes false.
     */
    @NonNull
    private TimedCriteria applicationStatisticsConfig(@Nullable ServerConfiguration pServerConfig,
                                                      @NonNull ConfigSettings pConfigSettings, @NonNull DefaultConfig pCustomerConfig) {
        if (pServerConfig != null && pConfigSettings.isReportDataEnabled() && pServerConfig.getConfiguration().getApplicationStatistics() != null) {
            SlmApplicationStatistics applicationStatistics = pServerConfig.getConfiguration().getApplicationStatistics().getSlm();
            if (applicationStatistics != null && applicationStatistics.getApplicationStatisticsParameters() != null) {
                return new TimedCriteria(true, pCustomerConfig.isUserInterfaceCube(),
                        applicationStatistics.getApplicationStatisticsParameters().getTechnologyDetail() == 0,
                        throughputScreenMode(applicationStatistics));
            }
        }
        return new TimedCriteria();
    }

    /**
     * A single resolver is reused for every rule. Each calculator gets its own new
     * VoiceKpiClassifier. A later rule with the same id replaces an earlier one in the result.
     */
    @SuppressLint("UseSparseArrays")
    @NonNull
    private HashMap<Integer, SlmStatusCalculator> buildRuleMap(@NonNull Rules pRules) {
        HashMap<Integer, SlmStatusCalculator> result = new HashMap<>();
        RuleTypeResolver ruleTypeResolver = new RuleTypeResolver();
        for (Rule rule : pRules.getRule()) {
            // Any ConfigurationParsingException raised in this block skips just this rule after a
            // warning is logged. The remaining rules are still processed, so a bad rule never
            // aborts the merge.
            try {
                int ruleType = ruleTypeResolver.resolve(rule.getId());

                HashMap<String, String> arguments = new HashMap<>();
                // Arguments are keyed by their id. If two arguments share an id, the last value
                // wins.
                for (RuleArg arg : rule.getRuleArg()) {
                    arguments.put(arg.getId(), arg.getValue());
                }
                result.put(rule.getId(), new SlmStatusCalculator(ruleType, arguments, new VoiceKpiClassifier()));
            } catch (ConfigurationParsingException e) {
                EQLog.w("SLM-CONFIG-MERGER", e.getMessage());
            }
        }
        return result;
    }

    /**
     * Produces one CounterKey per monitored application, in list order, built from its regex,
     * activity and survey id. An empty input yields an empty list.
     */
    @NonNull
    private ArrayList<CounterKey> monitoredAppList(@NonNull ArrayList<MonitoredApplication> lMonitoredApplications) {
        ArrayList<CounterKey> list = new ArrayList<>();
        for (MonitoredApplication app : lMonitoredApplications) {
            list.add(new CounterKey(app.getRegex(), app.getActivity(), app.getSurveyid()));
        }
        return list;
    }

    /**
     * Keys the result by each survey test's status. The value is the event-map entry looked up by
     * the test's id, passed through withSequence. Tests whose id has no entry in the event map are
     * silently dropped. If two tests share a status, the later one wins. For example, tests (id A,
     * status ok) and (id B, status ok), both present in the map, leave only B's entry under ok.
     */
    @NonNull
    private HashMap<String, CellSnapshot> surveyTestMap(@NonNull List<SurveyTest> pSurveyTestList, int sequence, EventMapCriterion pEventMapCriterion) {
        HashMap<String, CellSnapshot> result = new HashMap<>();
        for (SurveyTest surveyTest : pSurveyTestList) {
            CellSnapshot localEntry = pEventMapCriterion.getEntry(surveyTest.getId());
            if (localEntry != null) {
                result.put(surveyTest.getStatus(), withSequence(localEntry, sequence));
            }
        }
        return result;
    }

    /**
     * Always enabled, regardless of local settings, safe mode, filter or server configuration.
     */
    @NonNull
    private RoamingAllowedCriteria alwaysEnabledConfig() {
        return new RoamingAllowedCriteria(true);
    }

    /**
     * Uses the same inputs as wifiConfig but passes them in a different order. It also passes the
     * negated hidden-disable-IP flag as a separate argument. Keep the argument order aligned with
     * RoamingCriteria's constructor when editing.
     */
    @NonNull
    private RoamingCriteria connectionConfig(@NonNull DefaultConfig pCustomerConfig, @Nullable ServerConfiguration pServerConfig,
                                             @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {

        if (pServerConfig != null) {
            boolean enabled = pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, ConnectionProvider.class) &&
                    hasAnyServiceEnabled(pServerConfig);
            return new RoamingCriteria(enabled, pConfigSettings.isWiFiModeEnabled(),
                    pServerConfig.getConfiguration().getWifi().isInternetServiceProvider() && !pCustomerConfig.isHiddenDisableIP(),
                    !pCustomerConfig.isHiddenDisableIP(),
                    pConfigSettings.isReportDataEnabledInRoaming() ? pServerConfig.getConfiguration().getDataCollect().getRoamingMode() : RoamingMode.OFF);
        } else {
            return new RoamingCriteria();
        }
    }

    /**
     * Needs local location enabled and a location-activity-type section that is both present and
     * enabled. The null check comes before isEnable so that short-circuiting prevents a
     * dereference of null. Without a server configuration, it returns an explicit false.
     */
    @NonNull
    private BooleanCriteria activityConfig(@Nullable ServerConfiguration pServerConfig,
                                           @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null) {
            boolean enabled = pConfigSettings.isReportDataEnabled() && pConfigSettings.isLocationEnabled() && isProviderEnabled(pFilter, ActivityKpiProvider.class) &&
                    hasAnyServiceEnabled(pServerConfig)
                    && pServerConfig.getConfiguration().getGps().getLocationActivityType() != null
                    && pServerConfig.getConfiguration().getGps().getLocationActivityType().isEnable();
            return new BooleanCriteria(enabled);
        } else {
            return new BooleanCriteria(false);
        }
    }

    /**
     * Defers entirely to the filter, keyed by provider class. Each builder passes the class that
     * controls its entry.
     */
    private boolean isProviderEnabled(@NonNull ProviderFilter pFilter,
                                      Class<? extends KpiProvider> providerClass) {
        return pFilter.isProviderAllowed(providerClass);
    }

    /**
     * Delegates to the server configuration. Several builders use this as a global switch
     * alongside their own gates.
     */
    private boolean hasAnyServiceEnabled(@NonNull ServerConfiguration pServerConfig) {
        return pServerConfig.hasOneServiceEnabled();
    }

    /**
     * The ISHO entry can take a polling interval from the voice section when that section defines
     * an observation.
     */
    @NonNull
    private TimestampMapCriteria ishoConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter,
                                            EventMapCriterion pEventMapCriterion) {
        if (pServerConfig != null && pServerConfig.getConfiguration().getIsho() != null) {
            SlmIsho ishoSlm = pServerConfig.getConfiguration().getIsho().getSlm();
            boolean enabled = ishoSlm.isEnable() && pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, IshoProvider.class);
            Voice voice = pServerConfig.getConfiguration().getVoice();
            VoiceObservation observation;
            // The interval is nullable so that it can reach TimestampMapCriteria as null when
            // voice or its observation is absent.
            Long interval = null;
            // Voice observation period, scaled by 1000
            if (voice != null && null != (observation = voice.getSlmVoice().getVoiceparams().getVoiceObservation())) {
                interval = observation.getPeriod() * 1000L;
            }
            IshoParams params = ishoSlm.getIshoParams();
            // With no ISHO parameters, the default criteria are returned even if enabled computed
            // as true. Only the log line records that the enable gate passed.
            if (params != null) {
                // Logs the three enable inputs separately, so the log shows which gate turned the
                // provider off.
                EQLog.v("SLM-CONFIG-MERGER", "Return valid ISHO provider config, " + ishoSlm.isEnable() + " | " + pConfigSettings.isReportDataEnabled() + " | " + isProviderEnabled(pFilter, IshoProvider.class));
                return new TimestampMapCriteria(enabled, params.isDuplicate(),
                        params.getDuplicatetime(), interval, surveyTestMap(ishoSlm.getSurveyTest(), -1, pEventMapCriterion),
                        createGpsConfiguration(ishoSlm.getGps()));
            } else {
                EQLog.v("SLM-CONFIG-MERGER", "Return default ISHO Provider config, " + ishoSlm.isEnable() + " | " + pConfigSettings.isReportDataEnabled() + " | " + isProviderEnabled(pFilter, IshoProvider.class));
                return new TimestampMapCriteria();
            }
        } else {
            EQLog.v("SLM-CONFIG-MERGER", "Reset ISHO Provider config");
            return new TimestampMapCriteria();
        }
    }

    /**
     * Passes the customer config's gateways straight through. No server data or local setting
     * affects this entry.
     */
    @NonNull
    private NameListCriteria refreshConfig(@NonNull DefaultConfig pCustomerConfig) {
        return new NameListCriteria(pCustomerConfig.getGateways());
    }

    /**
     * Every level down to the usage block must be present. That includes the statistics
     * parameters, which this builder checks but never reads. Refresh-full is passed before
     * refresh-idle here, the reverse of applicationConfig's order.
     */
    @NonNull
    private RangeCriteria applicationStatisticsUsageConfig(@Nullable ServerConfiguration pServerConfig,
                                                           @NonNull ConfigSettings pConfigSettings,
                                                           @NonNull DefaultConfig pCustomerConfig) {
        if (pServerConfig != null && pConfigSettings.isReportDataEnabled() && pServerConfig.getConfiguration().getApplicationStatistics() != null &&
                pServerConfig.getConfiguration().getApplicationStatistics().getSlm() != null &&
                pServerConfig.getConfiguration().getApplicationStatistics().getSlm().getApplicationStatisticsParameters() != null &&
                pServerConfig.getConfiguration().getApplicationStatistics().getSlm().getApplicationStatisticsServices() != null &&
                pServerConfig.getConfiguration().getApplicationStatistics().getSlm().getApplicationStatisticsServices().getApplicationStatisticsUsage() != null) {
            ApplicationStatisticsUsage applicationStatisticsUsage = pServerConfig.getConfiguration().getApplicationStatistics().
                    getSlm().getApplicationStatisticsServices().getApplicationStatisticsUsage();
            return new RangeCriteria(true, pCustomerConfig.isUserInterfaceCube(),
                    applicationStatisticsUsage.getRefreshFull(),
                    applicationStatisticsUsage.getRefreshIdle());
        } else {
            return new RangeCriteria();
        }
    }

    /**
     * Returns -1 without throughput settings, 2 when the throughput screen value is 1, else 1.
     */
    private int throughputScreenMode(@NonNull SlmApplicationStatistics pSlmApplicationStatistics) {
        if (pSlmApplicationStatistics.getApplicationStatisticsServices() != null && pSlmApplicationStatistics.getApplicationStatisticsServices().
                getApplicationStatisticsThroughput() != null) {
            return pSlmApplicationStatistics.getApplicationStatisticsServices().
                    getApplicationStatisticsThroughput().getScreen() == 1 ? 2 : 1;
        } else {
            return -1;
        }
    }

    /**
     * Returns the default criteria when the monitored-application list is empty, even if enabled
     * computed as true. The application parameters are dereferenced without a null check once the
     * section exists.
     */
    @NonNull
    private ItemListCriteria applicationConfig(@Nullable ServerConfiguration pServerConfig,
                                               @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter) {
        if (pServerConfig != null && pServerConfig.getConfiguration().getApplication() != null) {
            SlmApplicationUsage applicationUsage = pServerConfig.getConfiguration().getApplication().getSlm();
            boolean enabled = applicationUsage.isEnable() && pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, ApplicationUsageProvider.class);
            ApplicationParams params = applicationUsage.getApplicationParams();
            if (params.getMonitoredApplication().size() > 0) {
                // Refresh-idle is passed before refresh-full, which matches ItemListCriteria's
                // argument order.
                return new ItemListCriteria(enabled, params.getRefreshidle(), params.getRefreshfull(),
                        monitoredAppList(params.getMonitoredApplication()),
                        createGpsConfiguration(applicationUsage.getGps()));
            } else {
                return new ItemListCriteria();
            }
        } else {
            return new ItemListCriteria();
        }
    }

    /**
     * Same pattern as the MMS builder: the section's SLM enable flag, report data and the
     * SmsProvider filter permission. Survey tests are mapped with sequence -1.
     */
    @NonNull
    private NamedEntryCriteria smsConfig(@Nullable ServerConfiguration pServerConfig, @NonNull ConfigSettings pConfigSettings, @NonNull ProviderFilter pFilter,
                                         EventMapCriterion pEventMapCriterion) {
        if (pServerConfig != null && pServerConfig.getConfiguration().getSms() != null) {
            Slm lSlmSms = pServerConfig.getConfiguration().getSms().getSlm();
            boolean enabled = lSlmSms.isEnable() && pConfigSettings.isReportDataEnabled() && isProviderEnabled(pFilter, SmsProvider.class);
            return new NamedEntryCriteria(enabled, surveyTestMap(lSlmSms.getSurveyTest(), -1, pEventMapCriterion),
                    createGpsConfiguration(lSlmSms.getGps()));
        } else {
            return new NamedEntryCriteria();
        }
    }
}
