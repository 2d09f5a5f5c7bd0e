/*
 * Collects a coverage KPI for a scenario step. startTest checks the two location permissions,
 * registers for radio updates and builds a KPI. With GPS enabled it completes the KPI when a
 * location request finishes; otherwise it completes it at once. completeKpi waits up to five
 * seconds for the first non-empty radio list. In OCM mode it then sends one copy filled for the
 * preferred SIM. In other modes it dispatches one copy per present SIM and then notifies the
 * listener. The notifyListener, sendResultAt and sendKpi overrides unregister the radio callback
 * before they delegate to the base class.
 */
package com.v3d.equalcore.internal.scenario.probe.coverage;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;
import com.v3d.android.library.logger.EQLog;
import com.v3d.android.library.radio.radio.RadioInformationProvider;
import com.v3d.android.library.radio.radio.RadioInformationProviderCallback;
import com.v3d.android.library.radio.radio.model.RadioInformation;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.CoverageStepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQCoverageKpi;
import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.mapping.location.GpsRequestHelper;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CoverageStepExecutor extends EQBaseStepExecutor<CoverageStepConfig> implements RadioInformationProviderCallback {

	/**
	 * Contains permissions to be requested for this scenario step.
	 * Required to check if all permissions are provided.
	 */
	@NonNull
	private static final String[] requiredPermissions = {
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION
	};
	/**
	 * Holds SSM until startTest stores the caller's mode, which the GPS completion callback reads.
	 */
	@NonNull
	private EQServiceMode mode;
	/**
	 * Holds the testType given to startTest; completeKpi passes it as the duration argument when
	 * filling each per-slot copy.
	 */
	private long duration;
	private int stepIndex;

	/**
	 * Each radio update replaces this list rather than changing it; completeKpi only checks
	 * whether it is empty.
	 */
	@NonNull
	private List<RadioInformation> radioInformations;
	/**
	 * Count of one: the first non-empty radio update releases it, and once it is released later
	 * awaits return at once.
	 */
	@NonNull
	private final CountDownLatch radioReadyLatch;
	@NonNull
	private final PermissionChecker permissionChecker;
	@NonNull
	private final RadioInformationProvider radioInformationProvider;

	public CoverageStepExecutor(@NonNull Context context,
								@NonNull CoverageStepConfig config,
								@NonNull KpiAnonymousFilter filter,
								@NonNull RetryPolicy retryPolicy,
								@NonNull ManagerRegistry managerRegistry,
								@NonNull KpiProviderService providerManager,
								@NonNull Looper looper,
								@NonNull PermissionChecker permissionChecker)
	{
		super(context, config, retryPolicy, managerRegistry, providerManager, filter, looper);
		mode = EQServiceMode.SSM;
		radioInformations = new ArrayList<>();
		radioReadyLatch = new CountDownLatch(1);
		this.permissionChecker = permissionChecker;
		// The radio provider is fetched through startInternal at construction, but the callback is
		// attached only in startTest.
		radioInformationProvider = this.providerManager.startInternal().getRadioProvider();
	}

	@Override
	@NonNull
	protected ArrayList<Resource> getResources()
	{
		return new ArrayList<>();
	}

	@Override
	public void onRadioInformationsChanged(@NonNull List<RadioInformation> radioInformationsOutdated,
										   @NonNull List<RadioInformation> radioInformationsNew)
	{
		// An empty update still replaces the stored list but does not release the latch, so
		// completeKpi keeps waiting until data arrives or the wait times out.
		this.radioInformations = new ArrayList<>(radioInformationsNew);
		if(!radioInformationsNew.isEmpty())
		{
			EQLog.v("V3D-EQ-SCENARIO", "CDL Count down");
			radioReadyLatch.countDown();
		}
	}

	@Override
	public void startTest(@NonNull final EQServiceMode mode, long testType, int stepIndex)
	{
		EQLog.v("V3D-EQ-COVERAGE-SSM", "start");

		this.duration = testType;
		this.stepIndex = stepIndex;
		this.mode = mode;

 		// Without both location permissions the step sends the result of the public createKpi
 		// right away, and that result is null when retries are enabled.
 		if (permissionChecker.hasPermissions(requiredPermissions))
		{
			// Registered before any KPI work, so radio updates that arrive during the GPS wait
			// reach radioInformations.
			radioInformationProvider.addCallback(this);

			/* Create step KPI */
			final EQCoverageKpi kpi = new EQCoverageKpi(mode);
			configWrapper.applyGpsStatus(kpi);

			//Should we start a test and request gps information
			if (config.getGps().isEnabled())
			{

				// Marked ready before the location request is added; completion happens later in
				// onRequestFinished.
				this.onStepReady();

				EQLog.d("V3D-EQ-COVERAGE-SSM", "Going to collect GPS...");

				LocationRequest request = GpsRequestHelper.createRequest(locationClient, getConfig().getGps(), looper, new LocationRequest.Callback() {

					@Override
					public void onNewActivityInformation(@NonNull ActivityInformation info) {
						super.onNewActivityInformation(info);
						// Get kpi for activity
						EQActivityKpiPart activityPart = kpi.getActivity();
						// If activity kpi part found then we update this part with ActivityInfo
						if (activityPart != null)
							kpi.setActivity(activityKpiUpdater.populate(activityPart, info));
					}

					@Override
					public void onNewLocationInformation(@Nullable LocationInformation lastLocation,
														 @Nullable LocationInformation mobileLastLocation)
					{
						// Get gps part of the kpi
						EQGpsKpiPart gpsPart = kpi.getGpsInfos();
						// If Gps kpi part found then we update this part with LocationInfo
						if (gpsPart != null)
							kpi.setGpsInfos(gpsKpiUpdater.fillGpsPart(gpsPart, mobileLastLocation));
					}

					/**
					 * Called when the location request finishes,
					 * the KPI is then completed.
					 *
					 * @param request the finished request.
					 * @param location the lastLocation result if there's one.
					 */
					@Override
					public void onRequestFinished(@NonNull LocationRequest request,
												  @Nullable LocationInformation location,
												  @Nullable ActivityInformation activity)

					{
						// Reads the field rather than the startTest parameter; after startTest has
						// run, both hold the same mode.
						completeKpi(kpi, CoverageStepExecutor.this.mode);
					}
				});

				locationClient.addRequest(request);

				EQLog.d("V3D-EQ-COVERAGE-SSM", "Waiting for GPS...");
			}
			else
			{
				// No GPS requested, complete the KPI now
				completeKpi(kpi, mode);
			}
		}
		else
		{
			sendResultAt(createKpi(mode, testType, stepIndex, "User doesn't have required android.permission.ACCESS_COARSE_LOCATION or android.permission.ACCESS_FINE_LOCATION"), false, System.currentTimeMillis());
		}
	}

	@Override
	public boolean handleScanResult(String reason)
	{
		EQLog.v("V3D-EQ-COVERAGE-SSM", "stop");
		return false;
	}

	/**
	 * Builds a bare coverage KPI with iteration and end data; the same empty radio part object
	 * serves as both the start and the end radio info.
	 */
	private EQKpiBase createKpi(EQServiceMode mode, long testKey, int stepIndex)
	{
		EQKpiBase  cKpi = new EQCoverageKpi(mode);

		/* Create Probe basic Kpi */
		EQKpiBuilder.getInstance().fillKpiWithIteration(cKpi, System.currentTimeMillis(), testKey, stepIndex , providerManager);

		EQKpiBuilder.getInstance().fillKpiEnd(cKpi, providerManager);

		EQRadioKpiPart radioKpiPart =  new EQRadioKpiPart();
		cKpi.setRadioInfoStart(radioKpiPart);
		cKpi.setRadioInfoEnd(radioKpiPart);

		return cKpi;
	}

	@Override
	public EQKpiBase createKpi(EQServiceMode mode, long testType, int stepIndex,
							   String reasonForCancelling)
	{
		EQLog.v("V3D-EQ-COVERAGE-SSM", "cancel");

		// Returns null when retries are enabled, so a cancel produces no KPI in that case.
		return kpiChecker.getRetryEnabled() ? null : createKpi(mode, testType, stepIndex);
	}

	@Override
	public EQKpiBase createFailedKpi(EQServiceMode mode, long testType, int stepIndex,
									 String reasonForFail)
	{
		EQLog.v("V3D-EQ-COVERAGE-SSM", "failure");
		return createKpi(mode, testType, stepIndex);
	}

	/**
	 * This method will be used when all infos are fill and ready to be sent
	 * @param kpi Partially filled kpi to be sent
	 */
	void completeKpi(@NonNull EQKpiInterface kpi, @NonNull EQServiceMode protocol)
	{
		if(kpi instanceof EQCoverageKpi)
		{
			EQCoverageKpi coverageKpi = (EQCoverageKpi)kpi;
			try
			{
				// If no radio information yet, wait up to 5 seconds for it.
				if(radioInformations.isEmpty())
				{
					// await returns true if a non-empty update arrived within 5 s and false on
					// timeout; in both cases the KPI is completed, possibly without radio data.
					EQLog.v("V3D-EQ-SCENARIO", "Did wait for radio without timer ? ("+ radioReadyLatch.await(5L, TimeUnit.SECONDS) +")");
				}
			}
			catch (InterruptedException ex)
			{
				// Go on without radio information.
			}

			// One time value is shared by every per-slot fill in this call.
			long time = System.currentTimeMillis();

			// OCM fills a copy only for the preferred SIM slot; if no preferred SIM is known, the
			// KPI built in startTest is sent as it is through sendResult.
			if(protocol == EQServiceMode.OCM)
			{
				SimIdentifier defaultSid = simProvider.getPreferredSim().getValue();
				if (defaultSid != null)
				{
					EQCoverageKpi coverageKpiBis = new EQCoverageKpi(coverageKpi);
					int simIdx = defaultSid.getSlotIndex();
					EQKpiBuilder.getInstance().fillKpiWithSlot(coverageKpiBis, time, duration, stepIndex, simIdx, providerManager);

					EQKpiBuilder.getInstance().fillKpiEndForSlot(coverageKpiBis, simIdx, providerManager);

					sendResult(coverageKpiBis, false);
				}
				else
				{
					sendResult(coverageKpi, false);
				}
			}
			else
			{
				// Other modes fill a copy for each SIM identifier's slot and dispatch it directly
				// as a result envelope; with two SIMs where one is absent, one envelope is
				// dispatched.
				for (SimIdentifier sid : simProvider.getSimIdentifiers())
				{
					// Create clone for each sim
					EQKpiBase coverageKpiBis = new EQCoverageKpi(coverageKpi);

					EQKpiBuilder.getInstance().fillKpiWithSlot(coverageKpiBis,  time, duration, stepIndex, sid.getSlotIndex(), providerManager);

					EQKpiBuilder.getInstance().fillKpiEndForSlot(coverageKpiBis, sid.getSlotIndex(), providerManager);

					// If sim not present --> Do not send
					if (!coverageKpiBis.getSimInfos().getStatus().equals(EQSimStatus.ABSENT))
					{
						Bundle b = new Bundle();
						b.putSerializable("isResult", true);

						KpiDispatcher.finalizeTask(new ResultEnvelope(coverageKpiBis, b), contextProvider);
					}
				}

				// The listener receives the base KPI, not a per-slot copy, and is notified even
				// when every SIM was absent.
				notifyListener(coverageKpi, System.currentTimeMillis());
			}
		}
	}

	@Override
	protected synchronized void notifyListener(@Nullable EQKpiBase kpi, long time)
	{
		// Unregistering first stops radio updates once the step has produced its result.
		radioInformationProvider.removeCallback(this);
		super.notifyListener(kpi, time);
	}

	@Override
	protected void sendResultAt(@Nullable EQKpiInterface kpi, boolean isCanceled, long time)
	{
		radioInformationProvider.removeCallback(this);
		super.sendResultAt(kpi, isCanceled, time);
	}

	@Override
	protected void sendKpi(EQKpiBase kpi)
	{
        radioInformationProvider.removeCallback(this);
		super.sendKpi(kpi);
	}

	@Override
	protected String[] getPermissions(@NonNull EQServiceMode mode)
	{
		// The same two location permissions are required whatever the mode.
		return requiredPermissions;
	}
}
