/*
 * Runs a pause step as a countdown in seconds. startTest loads the configured duration, reports
 * the step ready, and schedules a timer task that first runs after one second and then once a
 * second. Each tick lowers the remaining time and reports progress. When the time reaches zero, or
 * when handleScanResult has flagged a stop, both counters reset to -1 and sendKpi is called with
 * null. The step needs no resources, and it builds no KPI for cancel or failure.
 */
package com.v3d.equalcore.internal.scenario.probe;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation for a pause step.
 */

public class PauseStepExecutor extends EQBaseStepExecutor<PauseStepConfig>
{
	private Timer timer;
	/**
	 * -1 means no pause is running; handleScanResult treats only a value above zero as an active
	 * pause that can still be stopped.
	 */
	private double totalDuration = -1;
	private double remainingTime = -1;
	private boolean stopRequested;

	public PauseStepExecutor(@NonNull Context context,
							 @NonNull PauseStepConfig config,
							 @NonNull KpiAnonymousFilter filter,
							 @NonNull RetryPolicy retryPolicy,
							 @NonNull ManagerRegistry managerRegistry,
							 @NonNull KpiProviderService providerManager,
							 @NonNull Looper looper) {
		super(context, config, retryPolicy, managerRegistry, providerManager, filter, looper);
		timer = new Timer("TIMER_PauseStepExecutor_StartTimeout_"+System.currentTimeMillis());
	}

	@Override
	@NonNull
	protected ArrayList<Resource> getResources()
	{
		return new ArrayList<>();
	}

	@Override
	public boolean handleScanResult(String reason)
	{
		EQLog.v("V3D-EQ-SCENARIO", "stop pause step");

		if(this.totalDuration > 0)
		{
			this.stopRequested = true;
			return true;
		}
		else
		{
			EQLog.w("V3D-EQ-SCENARIO", "pause step already stopped");
		}
		return false;
	}


	@Override
	public void startTest(@NonNull EQServiceMode mode, long testType, int stepIndex)
	{
		EQLog.v("V3D-EQ-SCENARIO", "start pause step (" + config.getDuration() + ")");

		totalDuration = remainingTime = config.getDuration();

		onStepReady();

		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Each tick is 1000 ms, so a duration of 3 goes 3→2 (progress), 2→1 (progress),
				// 1→0 (end), finishing about 3 s after start.
				remainingTime--;

				if((remainingTime <= 0) || stopRequested)
				{
					EQLog.v("V3D-EQ-SCENARIO", "End of Pause at : " + System.currentTimeMillis());

					totalDuration = remainingTime = -1;

					// Cancelling this task stops further ticks, so the end branch and sendKpi run
					// only once per start.
					this.cancel();

					PauseStepExecutor.this.sendKpi(null);
				}
				else
				{
					onStepProgress2((int) remainingTime, -1, null);
				}
			}
		}, 1000, 1000);

		// Reports the full remaining time right away, because the first tick comes only one second
		// later.
		onStepProgress2((int)remainingTime, -1, null);
	}

	@Override
	public EQKpiBase createKpi(EQServiceMode mode, long testType, int stepIndex, String reasonForCancelling)
	{
		return null;
	}
	@Override
	public EQKpiBase createFailedKpi(EQServiceMode mode, long testType, int stepIndex, String reasonForFail)
	{
		return null;
	}
}
