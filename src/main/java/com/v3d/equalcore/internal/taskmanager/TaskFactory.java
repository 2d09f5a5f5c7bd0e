/*
 * Turns a configuration criteria object into a persisted scheduler Task, or null when the criteria
 * is disabled or yields nothing to run. createTaskWithCriteria dispatches on the criteria's
 * runtime type; each create method checks a switch and a positive count, maps the criteria to a
 * stored task object with a mapper, serializes it with the matching serializer, and wraps the
 * result in a Task with an integer first argument, a kernel mode and a schedule. Most schedules
 * copy the criteria's ScheduleCriteria with the start moved to now plus a delay; createScanTask
 * aligns the start to a period instead, and the scenario and questionnaire paths use a schedule as
 * given.
 */
package com.v3d.equalcore.internal.taskmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireUtils;
import com.v3d.equalcore.internal.eventquestionnaire.support.SurveyScheduler;
import com.v3d.equalcore.internal.kernel.KernelMode;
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
import com.v3d.equalcore.internal.mapping.TimerMapper;
import com.v3d.equalcore.internal.scheduling.criteria.ClusterScheduledTask;
import com.v3d.equalcore.internal.scheduling.criteria.ClusterScheduledTaskImpl;
import com.v3d.equalcore.internal.scheduling.criteria.Criteria2;
import com.v3d.equalcore.internal.scheduling.criteria.ExtendedCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.GpsCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.KpiCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.MeasureCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingDelayCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingIntervalCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.RoamingModeCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.ScenarioCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigA;
import com.v3d.equalcore.internal.scheduling.criteria.TbmTaskConfigB;
import com.v3d.equalcore.internal.scheduling.criteria.ThresholdCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.TimerCriteria;
import com.v3d.equalcore.internal.scheduling.criteria.UrlCriteria;
import com.v3d.equalcore.internal.scheduling.delay.BaseIntervalCalculator;
import com.v3d.equalcore.internal.scheduling.delay.ConfigIntervalCalculator;
import com.v3d.equalcore.internal.scheduling.delay.OffsetDelayCalculator;
import com.v3d.equalcore.internal.scheduling.delay.ProfileDelayCalculator;
import com.v3d.equalcore.internal.scheduling.delay.SecondsDelayCalculator;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.BatteryTaskConfig;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.DatTaskConfig;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.RatTaskConfig;
import com.v3d.equalcore.internal.scenario.serializer.ScenarioScript;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.task.Task;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.BatteryTaskConfigSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.DatTaskConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.LocationTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.LogTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.PostProcessingTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.QuestionnaireTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.RatTaskConfigSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.ReverseGeocodingTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.RoamingTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.ScenarioScriptSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.SpoolerTaskSerializer;
import com.v3d.equalcore.internal.task.serializer.TaskEntitySerializer;
import com.v3d.equalcore.internal.task.serializer.TaskEntitySerializer2;
import com.v3d.equalcore.internal.task.serializer.TechnoTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.TicketTaskSerializer;
import com.v3d.equalcore.internal.taskmanager.tasks.serializer.TransitionTaskSerializer;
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
import com.v3d.equalcore.internal.tasks.TicketTask;
import com.v3d.equalcore.internal.tasks.TransitionTask;

class TaskFactory
{
	/**
	 * Add a delay from current time to a ScheduleCriteria
	 * @param criteria {@link ScheduleCriteria} to modify
	 * @param delay delay in milliseconds
	 * @return {@link ScheduleCriteria} modified
	 */
	@NonNull
	private ScheduleCriteria withDelayFromNow(@NonNull ScheduleCriteria criteria, long delay)
	{
		// Copies every field of the criteria but replaces the start time with now plus delay; the
		// boolean flags are passed as 1 or 0. A delay of 30000 ms computed at time T gives a start
		// of T + 30000.
		return new ScheduleCriteria(criteria.getTriggerId(), System.currentTimeMillis()+delay, criteria.getOverrideDeadline(),
				criteria.isChargingRequired() ? 1:0, criteria.isDeviceIdleRequired() ? 1:0,
				criteria.getRequiredNetworkType(), criteria.isExactTimeRequired() ? 1:0, criteria.isDozeAuthorized() ? 1:0);
	}

	@Nullable
	Task createTask(@NonNull Criteria2 cluster)
	{
		// Without a trigger schedule, scenario tasks keep the criteria's own schedule and
		// questionnaire tasks derive one.
		return createTaskWithCriteria(cluster, null);
	}

	@Nullable
	Task createTaskWithCriteria(@NonNull Criteria2 cluster, @Nullable ScheduleCriteria triggerCriteria)
	{
		// The first matching instanceof wins, so the order of the tests matters; a criteria of
		// none of these types returns null.
		Task task = null;
		if(cluster instanceof RoamingIntervalCriteria)
		{
			task = createTimerTask((RoamingIntervalCriteria) cluster);
		}
		else if(cluster instanceof UrlCriteria)
		{
			task = createSensorTask((UrlCriteria) cluster);
		}
		else if(cluster instanceof ClusterScheduledTaskImpl)
		{
			// ClusterScheduledTaskImpl is tested before ClusterScheduledTask, so if it is a
			// subtype, its instances reach createLocationTask rather than createCellTask.
			task = createLocationTask((ClusterScheduledTaskImpl) cluster);
		}
		else if (cluster instanceof ClusterScheduledTask)
		{
			task = createCellTask((ClusterScheduledTask) cluster);
		}
		else if(cluster instanceof RoamingModeCriteria)
		{
			task = createSignalTask((RoamingModeCriteria) cluster);
		}
		else if(cluster instanceof RoamingDelayCriteria)
		{
			task = createDataTask((RoamingDelayCriteria) cluster);
		}
		else if(cluster instanceof ScenarioCriteria)
		{
			// Only this branch and the MeasureCriteria one use triggerCriteria; every other branch
			// ignores it.
			task = createCompositeTask((ScenarioCriteria) cluster, triggerCriteria);
		}
		else if(cluster instanceof GpsCriteria)
		{
			task = createRadioTask((GpsCriteria) cluster);
		}
		else if(cluster instanceof MeasureCriteria)
		{
			task = createCriteriaTask((MeasureCriteria) cluster, triggerCriteria);
		}
		else if(cluster instanceof RoamingCriteria)
		{
			task = createSpeedTask((RoamingCriteria) cluster);
		}
		else if(cluster instanceof TimerCriteria)
		{
			task = createWifiTask((TimerCriteria) cluster);
		}
		else if(cluster instanceof KpiCriteria)
		{
			task = createBatteryTask((KpiCriteria) cluster);
		}
		else if(cluster instanceof TbmTaskConfigB)
		{
			task = createGsmTask((TbmTaskConfigB) cluster);
		}
		else if(cluster instanceof TbmTaskConfigA)
		{
			task = createLteTask((TbmTaskConfigA) cluster);
		}
		else if (cluster instanceof ExtendedCriteria) {
			task = createScanTask((ExtendedCriteria) cluster);
		}
		else if (cluster instanceof ThresholdCriteria) {
			task = createGpsTask((ThresholdCriteria) cluster);
		}

		return task;
	}

	Task createGpsTask(ThresholdCriteria cluster)
	{
		// Returns null when disabled or when the value is zero or negative; the value is a delay
		// in seconds, so 45 gives a start 45000 ms from now.
		if(!cluster.isFlag() || cluster.getValue() <= 0)
			return null;

		FlowMapper mapper = new FlowMapper();
		PostProcessingTask usageKpiTask = mapper.toStored(cluster);

		PostProcessingTaskSerializer serializer = new PostProcessingTaskSerializer();
		// The 1000L literal makes the seconds-to-milliseconds product a long.
		Task task = new Task(16, KernelMode.SAMPLING, usageKpiTask.getTaskName(), serializer.serialize(usageKpiTask), withDelayFromNow(cluster.getScheduleCriteria(), (cluster.getValue() * 1000L)));
        // Priority is set explicitly only for this task and the timer, location and data tasks;
        // the others keep Task's default.
        task.setPriority(0);
        return task;
	}

	@Nullable
	Task createScanTask(ExtendedCriteria cluster)
	{
		// Needs the criteria enabled and a positive GPS cycle count.
		if(!cluster.isEnabled() || cluster.getGpsCycles() <= 0)
			return null;

        SettingsMapper mapper = new SettingsMapper();
        ApplicationStatisticsTask usageKpiTask = mapper.toStored(cluster);

        TaskEntitySerializer serializer = new TaskEntitySerializer();
		// Unlike the other tasks, the start goes through alignedCriteria with the delay from
		// BaseIntervalCalculator, rather than being simply offset from now.
		return new Task(10, KernelMode.SAMPLING, usageKpiTask.getTaskName(), serializer.serialize(usageKpiTask), alignedCriteria(cluster.getScheduleCriteria(), new BaseIntervalCalculator().calculateDelay(cluster)));
	}

	/**
	 * Create task for criteria; when no schedule criteria is given, one is derived from the criteria.
	 */
	@Nullable
	@VisibleForTesting
	Task createCriteriaTask(@NonNull MeasureCriteria clusterCriteria, @Nullable ScheduleCriteria criteria) {
		SurveyScheduler scheduler = new SurveyScheduler();
		// Only when no trigger schedule is supplied does SurveyScheduler derive one from the
		// criteria.
		if (criteria == null) {
			criteria = scheduler.createCriteriaFromTask(clusterCriteria, false);
		}

		// If no schedule can be derived, no task is created; a supplied schedule is used
		// unchanged, with no delay added.
		if (criteria != null) {
			TimerMapper mapper = new TimerMapper();
			QuestionnaireTaskSerializer serializer = new QuestionnaireTaskSerializer();
			EventQuestionnaireTask clusterTask = mapper.toStored(clusterCriteria);

			return new Task(14, KernelMode.SAMPLING, clusterTask.getTaskName(),
					serializer.serialize(clusterTask), criteria);
		}
		return null;
	}

	@Nullable
	Task createTimerTask(@NonNull RoamingIntervalCriteria profileCriteria)
	{
		// The trip interval is read as seconds: an interval of 60 starts the spooler task 60000 ms
		// from now.
		if(!profileCriteria.isEnabled() || profileCriteria.getTripInterval() <= 0)
			return null;

		ProbeMapper mapper = new ProbeMapper();
        SpoolerTaskSerializer serializer = new SpoolerTaskSerializer();
		SpoolerTask swapTask = mapper.toStored(profileCriteria);
		Task task = new Task(1, KernelMode.SAMPLING, swapTask.getTaskName(), serializer.serialize(swapTask), withDelayFromNow(profileCriteria.getScheduleCriteria(), profileCriteria.getTripInterval()*1000L));
        task.setPriority(1);
        return task;
	}

    @Nullable
    Task createSensorTask(@NonNull UrlCriteria urlCriteria) {

        // The count doubles as the delay in seconds here, and a count of zero or less disables the
        // task.
        if (!urlCriteria.isEnabled() || urlCriteria.getCount() <= 0) {
            return null;
        }

        ConnectionMapper mapper = new ConnectionMapper();
        LogTaskSerializer serializer = new LogTaskSerializer();
        LogsTask sensorTask = mapper.toStored(urlCriteria);

        return new Task(2, KernelMode.SAMPLING, sensorTask.getTaskName(),
                        serializer.serialize(sensorTask), withDelayFromNow(urlCriteria.getScheduleCriteria(), (urlCriteria.getCount() * 1000L)));
    }

	@Nullable
	Task createLocationTask(@NonNull ClusterScheduledTaskImpl criteria)
	{
		// The sample count is both the enabling threshold and the delay in seconds.
		if(!criteria.isEnabled() || criteria.getSampleCount() <= 0)
			return null;

        HeartMapper mapper = new HeartMapper();
        TransitionTaskSerializer serializer = new TransitionTaskSerializer();
        TransitionTask traceReplayTask = mapper.toStored(criteria);
        Task task =  new Task(9, KernelMode.SAMPLING, traceReplayTask.getTaskName(), serializer.serialize(traceReplayTask), withDelayFromNow(criteria.getScheduleCriteria(), (criteria.getSampleCount() * 1000L)));
        task.setPriority(2);
        return task;
	}

	@Nullable
	Task createCellTask(@NonNull ClusterScheduledTask cluster)
	{
		if(!cluster.isEnabled() || cluster.getSampleCount() <= 0)
			return null;

        RouteMapper mapper = new RouteMapper();
        TaskEntitySerializer2 serializer = new TaskEntitySerializer2();
        ConfigurationUpdateTask trafficAppTask = mapper.toStored(cluster);
        // This serializer is called through toJson rather than serialize as in the other methods.
        return new Task(3, KernelMode.SAMPLING, trafficAppTask.getTaskName(), serializer.toJson(trafficAppTask), withDelayFromNow(cluster.getScheduleCriteria(), (cluster.getSampleCount() * 1000L)));
	}

    @Nullable
    Task createWifiTask(@NonNull TimerCriteria c)
    {
        // Gated on isStartImmediately instead of an enabled flag, and the delay comes from
        // ConfigIntervalCalculator rather than a seconds count.
        if(!c.isStartImmediately() || c.getCount() <= 0)
            return null;

        NetworkMapper mapper = new NetworkMapper();
        TechnoTaskSerializer serializer = new TechnoTaskSerializer();
        HandsFreeTask handsFreeTask = mapper.toStored(c);
        ConfigIntervalCalculator calculator = new ConfigIntervalCalculator();
        // This task and the battery, GSM and LTE tasks run in KernelMode.FULL; every other task
        // uses SAMPLING.
        return new Task(15, KernelMode.FULL, handsFreeTask.getTaskName(), serializer.serialize(handsFreeTask), withDelayFromNow(c.getScheduleCriteria(), calculator.calculateDelay(c)));
    }

    @Nullable
    Task createBatteryTask(@NonNull KpiCriteria c)
    {
        // Each of the four FULL-mode tasks takes its delay from its own calculator class, fed the
        // whole criteria.
        if(!c.isFlag() || c.getSequence() <= 0)
            return null;

        SpeedMapper mapper = new SpeedMapper();
        BatteryTaskConfigSerializer serializer = new BatteryTaskConfigSerializer();
        BatteryTaskConfig taskConfig = mapper.toStored(c);
        SecondsDelayCalculator calculator = new SecondsDelayCalculator();
        return new Task(11, KernelMode.FULL, taskConfig.getTaskName(), serializer.serialize(taskConfig), withDelayFromNow(c.getScheduleCriteria(), calculator.calculateDelay(c)));
    }

    @Nullable
    Task createGsmTask(@NonNull TbmTaskConfigB c)
    {
        // GSM and LTE share the same gate: enabled and an index above zero.
        if(!c.isEnabled() || c.getIndex() <= 0)
            return null;

        ImageMapper mapper = new ImageMapper();
        RatTaskConfigSerializer serializer = new RatTaskConfigSerializer();
        RatTaskConfig ratTaskConfig = mapper.toStored(c);
        ProfileDelayCalculator calculator = new ProfileDelayCalculator();
        return new Task(12, KernelMode.FULL, ratTaskConfig.getTaskName(), serializer.serialize(ratTaskConfig), withDelayFromNow(c.getScheduleCriteria(), calculator.calculateDelay(c)));
    }

    @Nullable
    Task createLteTask(@NonNull TbmTaskConfigA c)
    {
        if(!c.isEnabled() || c.getIndex() <= 0)
            return null;

        DataMapper mapper = new DataMapper();
        DatTaskConfigSerializer serializer = new DatTaskConfigSerializer();
        DatTaskConfig datTaskConfig = mapper.toStored(c);
        OffsetDelayCalculator calculator = new OffsetDelayCalculator();
        return new Task(13, KernelMode.FULL, datTaskConfig.getTaskName(), serializer.serialize(datTaskConfig), withDelayFromNow(c.getScheduleCriteria(), calculator.calculateDelay(c)));
    }

	@Nullable
	Task createSignalTask(@NonNull RoamingModeCriteria criteria)
	{
		// The count is the delay in seconds: 10 gives a start 10000 ms from now.
		if(!criteria.isEnabled() || criteria.getCount() <= 0)
			return null;

        BatteryMapper mapper = new BatteryMapper();
        TicketTaskSerializer serializer = new TicketTaskSerializer();
        TicketTask radioEventTask = mapper.toStored(criteria);
		return new Task(7, KernelMode.SAMPLING, radioEventTask.getTaskName(), serializer.serialize(radioEventTask), withDelayFromNow(criteria.getScheduleCriteria(), (criteria.getCount() * 1000L)));
	}

	@Nullable
	Task createDataTask(@NonNull RoamingDelayCriteria cluster)
	{
		// Uses isFlag rather than isEnabled as its switch.
		if (!cluster.isFlag() || cluster.getCount() <= 0)
			return null;

		OrderMapper mapper = new OrderMapper();
        ReverseGeocodingTaskSerializer serializer = new ReverseGeocodingTaskSerializer();
		ReverseGeocodingTask dataKpiTask = mapper.toStored(cluster);
		Task task = new Task(4, KernelMode.SAMPLING, dataKpiTask.getTaskName(), serializer.serialize(dataKpiTask), withDelayFromNow(cluster.getScheduleCriteria(), (cluster.getCount() * 1000L)));
        task.setPriority(0);
        return task;
	}

	@Nullable
	Task createCompositeTask(@NonNull ScenarioCriteria cluster, @Nullable ScheduleCriteria criteria)
	{
        ScenarioCriteria scenarioCriteria = cluster;
		// A trigger schedule is folded into a new ScenarioCriteria, so the active check and the
		// schedule below both come from the combined object.
		if (criteria != null){
			scenarioCriteria = new ScenarioCriteria(cluster, criteria);
		}

		if(!scenarioCriteria.isActive())
			return null;

        PingMapper mapper = new PingMapper();
        ScenarioScriptSerializer serializer = new ScenarioScriptSerializer();
        ScenarioScript compositeTask = mapper.toStored(scenarioCriteria);
        // A scenario with no steps gives no task.
        if (compositeTask.getSteps().size() > 0)
        {
            // Named by the script key instead of a task name, and scheduled with the criteria's
            // schedule unmodified.
            return new Task(5, KernelMode.SAMPLING, compositeTask.getScriptKey(), serializer.serialize(compositeTask), scenarioCriteria.getScheduleCriteria());
        }
        else
            return null;
	}

	@Nullable
	Task createRadioTask(@NonNull GpsCriteria cluster)
	{
		// Disabled or a non-positive count gives null; otherwise the count sets the delay in
		// seconds, so 5 starts the task 5000 ms from now.
		if (!cluster.isEnabled() || cluster.getCount() <= 0)
			return null;

		ServiceMapper mapper = new ServiceMapper();
        LocationTaskSerializer serializer = new LocationTaskSerializer();
        BootTask locationServiceTask = mapper.toStored(cluster);
		return new Task(6, KernelMode.SAMPLING, locationServiceTask.getTaskName(), serializer.serialize(locationServiceTask), withDelayFromNow(cluster.getScheduleCriteria(), (cluster.getCount() * 1000L)));
	}

	@Nullable
	Task createSpeedTask(@NonNull RoamingCriteria c)
    {
        // The value is a delay in seconds as well; zero or less disables the task.
        if(!c.isEnabled() || c.getValue() <= 0)
            return null;

        LocationMapper mapper = new LocationMapper();
        RoamingTaskSerializer serializer = new RoamingTaskSerializer();
		MessageTask messagePostTask = mapper.toStored(c);
        return new Task(8, KernelMode.SAMPLING, messagePostTask.getTaskName(), serializer.serialize(messagePostTask), withDelayFromNow(c.getScheduleCriteria(), (c.getValue() * 1000L)));
    }

	/**
	 * Start time aligned on the period (in seconds) counted from the criteria's start timestamp
	 */
	@NonNull
	private ScheduleCriteria alignedCriteria(
			ScheduleCriteria criteria,
			long delay) {
		// Converts the millisecond delay to whole seconds, dropping the remainder: 90500 gives 90.
		int delayS = (int) delay/1000;
		long startTimestamp = criteria.getStartTimestamp();
		// The current time is passed through advanceByStep and then alignToStep, both given the
		// same step in seconds and the criteria's start timestamp as origin.
		long start = EventQuestionnaireUtils.alignToStep(EventQuestionnaireUtils
				.advanceByStep(System.currentTimeMillis(), delayS,
						startTimestamp), delayS, startTimestamp);
		// All other fields are copied exactly as in withDelayFromNow; only the start differs.
		return new ScheduleCriteria(criteria.getTriggerId(), start, criteria.getOverrideDeadline(),
				criteria.isChargingRequired() ? 1:0, criteria.isDeviceIdleRequired() ? 1:0,
				criteria.getRequiredNetworkType(), criteria.isExactTimeRequired() ? 1:0, criteria.isDozeAuthorized() ? 1:0);
	}
}
