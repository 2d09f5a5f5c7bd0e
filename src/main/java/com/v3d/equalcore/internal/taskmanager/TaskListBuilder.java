/*
 * Reads named parameters from a KernelConfiguration and converts each one that is present into one
 * or more Criteria2 task configurations, in a fixed order, for TaskInjector to store and schedule.
 * Each parameter is cast to its expected class and skipped when absent. Some parameters yield
 * several entries: the spooler gives a threshold plus a service task, and the scenario and
 * questionnaire lists give one entry per element. The boot measurement exists only when both the
 * update-configuration and boot parameters are present, and it mixes fields of both. The builder
 * keeps no state, so each call returns a new list.
 */
package com.v3d.equalcore.internal.taskmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.scenario.criteria.GpsCriterion;
import com.v3d.equalcore.internal.scenario.criteria.GpsFlagCriteria;
import com.v3d.equalcore.internal.scenario.criteria.HandsFreeConfig;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.scenario.criteria.RankedCriteria;
import com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.RoamingScenarioCriterion;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCounterCriteria;
import com.v3d.equalcore.internal.scenario.criteria.TbmGpsCriteria;
import com.v3d.equalcore.internal.scenario.criteria.UrlRangeCriteria;
import com.v3d.equalcore.internal.scenario.criteria.group.CriteriaGroup;
import com.v3d.equalcore.internal.kpi.call.CallConfig;
import com.v3d.equalcore.internal.configmapping.TicketParams2;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.Criteria2;
import com.v3d.equalcore.internal.scheduling.criteria.ThresholdCriteria;
import com.v3d.equalcore.internal.scheduling.mapper.AlignedTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.CellTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.DelayedTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.DozeTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.EventTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.InstantTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.MeasureTaskConverter;
import com.v3d.equalcore.internal.scheduling.mapper.MeasureTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.NetworkTaskConverter;
import com.v3d.equalcore.internal.scheduling.mapper.NetworkTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.PeriodicTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.ProbeTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.ScenarioTaskMapper;
import com.v3d.equalcore.internal.scheduling.mapper.ServiceTaskMapper;
import com.v3d.equalcore.internal.scheduling.converter.DailyScheduleConverter;
import com.v3d.equalcore.internal.scheduling.converter.MinimumLatencyConverter;
import com.v3d.equalcore.internal.scheduling.converter.alternate.AlternateDailyConverter;
import com.v3d.equalcore.internal.scheduling.converter.alternate.AlternateLatencyConverter;
import com.v3d.equalcore.internal.scheduling.converter.variant.VariantDailyConverter;
import com.v3d.equalcore.internal.scheduling.converter.variant.VariantLatencyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields; every mapper and converter is created fresh inside the call.
 */
class TaskListBuilder {

    /**
     * Returns an empty list, not null, when none of the keys is set. The casts are unchecked, so a
     * value stored under one of these keys with another class throws ClassCastException.
     */
    @NonNull
    List<Criteria2> buildTaskConfigurations(@NonNull KernelConfiguration source) {
        List<Criteria2> taskConfigurations = new ArrayList<>();

        //DebugLoggerManager
        UrlRangeCriteria debugLoggerManager = (UrlRangeCriteria) source.getParameter("debug_manager");
        if (null != debugLoggerManager) {
            // Produces exactly one periodic task.
            taskConfigurations.add(new PeriodicTaskMapper().toPeriodicTask(debugLoggerManager));
        }

        //SpoolerManager
        NetworkCriterion spoolerConfiguration = (NetworkCriterion) source.getParameter("spooler_manager");
        if (null != spoolerConfiguration) {
            // The spooler adds two entries: a ThresholdCriteria with its active flag, its min
            // level and a schedule from buildCriteria, then a service task mapped from the same
            // configuration.
            taskConfigurations.add(new ThresholdCriteria(spoolerConfiguration.isActive(),
                    spoolerConfiguration.getMinLevel(),
                    buildCriteria(spoolerConfiguration)));
            taskConfigurations.add(new ServiceTaskMapper().toServiceTask(spoolerConfiguration));
        }

        //RemoteConfigManager
        ClusterStatusCriteria remoteConfigurationManager = (ClusterStatusCriteria) source.getParameter("update_configuration_manager");
        if (null != remoteConfigurationManager) {
            taskConfigurations.add(new MeasureTaskConverter().toMeasureTask(remoteConfigurationManager));
        }

        //ScenarioManager
        RoamingScenarioCriterion scenarioManager = (RoamingScenarioCriterion) source.getParameter("scenario_manager");
        if (null != scenarioManager) {
            ScenarioTaskMapper mapper = new ScenarioTaskMapper();
            // One scenario task per scenario config, in list order; an empty list adds nothing.
            for (ScenarioConfig2 config : scenarioManager.getScenarioList()) {
                taskConfigurations.add(mapper.toScenarioTask(config));
            }
        }

        // Boot manager
        GpsFlagCriteria bootManager = (GpsFlagCriteria) source.getParameter("boot_manager");
        if (null != bootManager) {
            // Mapped as an event task; the same parameter is reused below for the boot
            // measurement.
            taskConfigurations.add(new EventTaskMapper().toEventTask(bootManager));
        }

        //ComlinkManager
        RoamingCriteria comlinkConfiguration = (RoamingCriteria) source.getParameter("comlink_manager");
        if (null != comlinkConfiguration) {
            // Produces one probe task.
            taskConfigurations.add(new ProbeTaskMapper().toProbeTask(comlinkConfiguration));
        }

        // Ticket manager
        TicketParams2 ticketConfiguration = (TicketParams2) source.getParameter("ticket_manager");
        if (null != ticketConfiguration) {
            // Produces one cell task.
            taskConfigurations.add(new CellTaskMapper().toCellTask(ticketConfiguration));
        }

        // Boot measurement
        if (null != remoteConfigurationManager && null != bootManager) {
            // The enabled flag and level come from the boot parameter; every other field comes
            // from the update-configuration parameter. Example: with boot disabled and
            // update-configuration enabled, this measurement is built with enabled false.
            ClusterStatusCriteria bootMeasurement = new ClusterStatusCriteria(
                    bootManager.isEnabled(),
                    bootManager.getLevel(),
                    remoteConfigurationManager.getId(), remoteConfigurationManager.getUrl(),
                    remoteConfigurationManager.getEntries(), remoteConfigurationManager.getTimestamp(),
                    remoteConfigurationManager.getCount(), remoteConfigurationManager.getTotal(),
                    remoteConfigurationManager.isFlagA(), remoteConfigurationManager.isFlagB(), remoteConfigurationManager.isFlagC(),
                    remoteConfigurationManager.getStatus(), remoteConfigurationManager.getRoamingMode(),
                    remoteConfigurationManager.getMinLevel(), remoteConfigurationManager.getMaxLevel());
            taskConfigurations.add(new MeasureTaskMapper().toMeasureTask(bootMeasurement));
        }

        // InstantQuestionnaire
        RankedCriteria questionnaire = (RankedCriteria) source.getParameter("event_questionnaire_manager");
        if (null != questionnaire) {
            InstantTaskMapper mapper = new InstantTaskMapper();
            // One instant task per questionnaire entry, in list order.
            for (CriteriaGroup entry : questionnaire.getEntries()) {
                taskConfigurations.add(mapper.toInstantTask(entry));
            }
        }

        // HandfreeMonitor
        HandsFreeConfig handfreeMonitor = (HandsFreeConfig) source.getParameter("hands_free_detection_service");
        // Unlike the other parameters, this one is also skipped when present but inactive. When
        // active it yields two network entries from two different mappers.
        if (null != handfreeMonitor && handfreeMonitor.isActive()) {
            taskConfigurations.add(new NetworkTaskConverter().toNetworkTask(handfreeMonitor));
            taskConfigurations.add(new NetworkTaskMapper().toNetworkTask(handfreeMonitor));
        }

        // ApplicationsStatisticsManager
        CallConfig validatedConfiguration = (CallConfig) source.getParameter("applications_statistics_manager");
        if (null != validatedConfiguration) {
            // The delayed measurement is added for every timeout except exactly 86400. Aligned and
            // doze measurements are added whenever the parameter exists. Example: timeout 3600
            // gives three entries; timeout 86400 gives two.
            if (86400 != validatedConfiguration.getTimeout()) {
                taskConfigurations.add(new DelayedTaskMapper().toMeasurement(validatedConfiguration));
            }
            taskConfigurations.add(new AlignedTaskMapper().toMeasurement(validatedConfiguration));
            taskConfigurations.add(new DozeTaskMapper().toMeasurement(validatedConfiguration));
        }

        // TBM battery
        GpsCriterion tbmMonitor = (GpsCriterion) source.getParameter("tbm_manager_battery");
        if (null != tbmMonitor) {
            // Each TBM parameter yields a latency-based job followed by a daily job.
            taskConfigurations.add(new AlternateLatencyConverter().toJob(tbmMonitor));
            taskConfigurations.add(new AlternateDailyConverter().toJob(tbmMonitor));
        }

        // TBM RAT
        TbmGpsCounterCriteria tbmRatCriteria = (TbmGpsCounterCriteria) source.getParameter("tbm_manager_rat");
        if (null != tbmRatCriteria) {
            taskConfigurations.add(new VariantLatencyConverter().toJob(tbmRatCriteria));
            taskConfigurations.add(new VariantDailyConverter().toJob(tbmRatCriteria));
        }

        // TBM DAT
        TbmGpsCriteria tbmDatCriteria = (TbmGpsCriteria) source.getParameter("tbm_manager_dat");
        if (null != tbmDatCriteria) {
            taskConfigurations.add(new MinimumLatencyConverter().toJob(tbmDatCriteria));
            taskConfigurations.add(new DailyScheduleConverter().toJob(tbmDatCriteria));
        }

        return taskConfigurations;
    }

    /**
     * Builds a non-exact schedule whose start offset and minimum latency are the same interval.
     * Example: minLevel 300 gives 300 * 1000 = 300000, so the start is now + 300000 and the
     * minimum latency is 300000. A null argument falls back to 60 * 60 * 1000 = 3600000.
     */
    private ScheduleCriteria buildCriteria(@Nullable NetworkCriterion spoolerConfiguration) {
        ScheduleCriteria rules = new ScheduleCriteria();
        // The product is computed as an int, so it is exact only while minLevel is at most
        // 2147483.
        int sendTimeInterval = null == spoolerConfiguration ? 60 * 60 * 1000 : spoolerConfiguration.getMinLevel() * 1000;
        rules.setStartTimestamp(System.currentTimeMillis() + sendTimeInterval);
        rules.setMinimumLatency(sendTimeInterval);
        rules.setIsExactTimeRequired(false);
        rules.setRequiredNetworkType(1);
        return rules;
    }

}
