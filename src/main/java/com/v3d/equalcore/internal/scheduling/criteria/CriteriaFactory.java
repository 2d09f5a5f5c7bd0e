/*
 * Turns a Task plus a base ScheduleCriteria into a concrete Criteria2. It first asks the injected
 * TaskMapperFactory for the task's TaskConfiguration, then uses the task's entity identifier to
 * pick one of sixteen mapper instances. Each mapper is built once in the constructor, kept for the
 * life of the factory, and serves exactly one identifier from 1 to 16. The result is null whenever
 * no configuration is found or the identifier falls outside that range, so callers must check for
 * null before using it.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.tasks.ApplicationStatisticsTask;
import com.v3d.equalcore.internal.tasks.BootTask;
import com.v3d.equalcore.internal.tasks.ConfigurationUpdateTask;
import com.v3d.equalcore.internal.tasks.EventQuestionnaireTask;
import com.v3d.equalcore.internal.tasks.HandsFreeTask;
import com.v3d.equalcore.internal.tasks.LogsTask;
import com.v3d.equalcore.internal.tasks.MessageTask;
import com.v3d.equalcore.internal.tasks.PostProcessingTask;
import com.v3d.equalcore.internal.tasks.ReverseGeocodingTask;
import com.v3d.equalcore.internal.tasks.SpoolerTask;
import com.v3d.equalcore.internal.tasks.TaskConfiguration;
import com.v3d.equalcore.internal.tasks.TicketTask;
import com.v3d.equalcore.internal.tasks.TransitionTask;
import com.v3d.equalcore.internal.mapping.BatteryMapper;
import com.v3d.equalcore.internal.mapping.ConnectionMapper;
import com.v3d.equalcore.internal.mapping.DataMapper;
import com.v3d.equalcore.internal.mapping.FlowMapper;
import com.v3d.equalcore.internal.mapping.HeartMapper;
import com.v3d.equalcore.internal.mapping.ImageMapper;
import com.v3d.equalcore.internal.mapping.LocationMapper;
import com.v3d.equalcore.internal.mapping.NetworkMapper;
import com.v3d.equalcore.internal.mapping.OrderMapper;
import com.v3d.equalcore.internal.mapping.PingMapper;
import com.v3d.equalcore.internal.mapping.ProbeMapper;
import com.v3d.equalcore.internal.mapping.RouteMapper;
import com.v3d.equalcore.internal.mapping.ServiceMapper;
import com.v3d.equalcore.internal.mapping.SettingsMapper;
import com.v3d.equalcore.internal.mapping.SpeedMapper;
import com.v3d.equalcore.internal.mapping.TaskMapperFactory;
import com.v3d.equalcore.internal.mapping.TimerMapper;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.BatteryTaskConfig;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.DatTaskConfig;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.RatTaskConfig;
import com.v3d.equalcore.internal.scenario.serializer.ScenarioScript;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.task.Task;

/**
 * Holds no state beyond the mappers set in the constructor; create only reads these fields and
 * never reassigns them.
 */
public class CriteriaFactory {

    /**
     * Source of TaskConfiguration objects and the only dependency passed in from outside; create
     * calls its fromTask once per request, before any mapper is chosen.
     */
    @NonNull
    private final TaskMapperFactory kpiRecorder;

    /**
     * Like every mapper field below, this one is created in the constructor and never replaced;
     * create uses it only for identifier 1, handing it a SpoolerTask.
     */
    @NonNull private final ProbeMapper gpsRecorder;
    @NonNull private final ConnectionMapper cellRecorder;
    @NonNull private final OrderMapper wifiRecorder;
    @NonNull private final NetworkMapper roamingRecorder;
    @NonNull private final HeartMapper signalRecorder;
    @NonNull private final PingMapper timerRecorder;
    /**
     * Protected rather than private, so subclasses and classes in this package can reach this
     * mapper; create uses it for identifier 6 with a BootTask.
     */
    @NonNull protected final ServiceMapper eventRecorder;
    /**
     * Also protected; create uses it for identifier 14 with an EventQuestionnaireTask.
     */
    @NonNull protected final TimerMapper thresholdRecorder;
    @NonNull private final RouteMapper networkRecorder;
    @NonNull private final SpeedMapper cellInfoRecorder;
    @NonNull private final ImageMapper measureRecorder;
    @NonNull private final DataMapper scanRecorder;
    @NonNull private final LocationMapper triggerRecorder;
    @NonNull private final BatteryMapper locationRecorder;
    @NonNull private final SettingsMapper scenarioRecorder;
    @NonNull private final FlowMapper rawRecorder;

    /**
     * Only the task mapper factory comes from the caller; all sixteen mappers are built here with
     * their no-argument constructors, so each factory owns its own mapper instances.
     */
    public CriteriaFactory(@NonNull TaskMapperFactory kpiRecorder) {
        this.kpiRecorder = kpiRecorder;
        gpsRecorder = new ProbeMapper();
        cellRecorder = new ConnectionMapper();
        wifiRecorder = new OrderMapper();
        roamingRecorder = new NetworkMapper();
        signalRecorder = new HeartMapper();
        timerRecorder = new PingMapper();
        eventRecorder = new ServiceMapper();
        thresholdRecorder = new TimerMapper();
        networkRecorder = new RouteMapper();
        cellInfoRecorder = new SpeedMapper();
        measureRecorder = new ImageMapper();
        scanRecorder = new DataMapper();
        triggerRecorder = new LocationMapper();
        locationRecorder = new BatteryMapper();
        scenarioRecorder = new SettingsMapper();
        rawRecorder = new FlowMapper();
    }

    /**
     * Generate a schedule criteria to the corresponding task
     */
    @Nullable
    public Criteria2 create(@NonNull Task task, @NonNull ScheduleCriteria criteria) {

        // fromTask is called for every task, even one whose identifier no case handles; a null
        // result skips the switch entirely and leads to the null return.
        TaskConfiguration configuration = kpiRecorder.fromTask(task);

        // A new ScheduleCriteria is built from the given one, and the mapper receives this new
        // instance rather than the caller's object.
        ScheduleCriteria scheduleCriteria = new ScheduleCriteria(criteria);

        if(configuration != null) {
            // Each identifier fixes the concrete type configuration is cast to. If fromTask returns a
            // different type for that identifier, the cast throws ClassCastException instead of
            // returning null.
            switch (task.getTaskEntityIdentifier()) {
                // Example: a task with identifier 1 has its configuration cast to SpoolerTask, and
                // whatever gpsRecorder.toScheduled returns is handed back unchanged; every later
                // case follows the same pattern with its own type and mapper.
                case 1:
                    return gpsRecorder.toScheduled((SpoolerTask) configuration, scheduleCriteria);
                case 2:
                    return cellRecorder.toScheduled((LogsTask) configuration, scheduleCriteria);
                case 3:
                    return networkRecorder.toScheduled((ConfigurationUpdateTask) configuration, scheduleCriteria);
                case 4:
                    return wifiRecorder.toScheduled((ReverseGeocodingTask) configuration, scheduleCriteria);
                case 5:
                    return timerRecorder.toScheduled((ScenarioScript) configuration, scheduleCriteria);
                case 6:
                    return eventRecorder.toScheduled((BootTask) configuration, scheduleCriteria);
                case 7:
                    // Identifier 7 takes a TicketTask and goes to locationRecorder, so the mapper
                    // used is chosen by the case number, not by the field's name.
                    return locationRecorder.toScheduled((TicketTask) configuration, scheduleCriteria);
                case 8:
                    return triggerRecorder.toScheduled((MessageTask) configuration, scheduleCriteria);
                case 9:
                    return signalRecorder.toScheduled((TransitionTask) configuration, scheduleCriteria);
                case 10:
                    return scenarioRecorder.toScheduled((ApplicationStatisticsTask) configuration, scheduleCriteria);
                case 11:
                    return cellInfoRecorder.toScheduled((BatteryTaskConfig) configuration, scheduleCriteria);
                case 12:
                    return measureRecorder.toScheduled((RatTaskConfig) configuration, scheduleCriteria);
                case 13:
                    return scanRecorder.toScheduled((DatTaskConfig) configuration, scheduleCriteria);
                case 14:
                    return thresholdRecorder.toScheduled((EventQuestionnaireTask) configuration, scheduleCriteria);
                case 15:
                    return roamingRecorder.toScheduled((HandsFreeTask) configuration, scheduleCriteria);
                case 16:
                    return rawRecorder.toScheduled((PostProcessingTask) configuration, scheduleCriteria);
                // An identifier of 0, a negative value or anything above 16 ends up here and falls
                // through to the null return below.
                default:
                    // Nothing to do
                    break;
            }
        }
        // Reached only when fromTask gave null or no case matched; any case that matches returns
        // the mapper's result directly and never gets here.
        return null;
    }

}
