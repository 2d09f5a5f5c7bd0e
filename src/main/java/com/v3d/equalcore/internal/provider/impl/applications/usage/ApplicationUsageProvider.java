/*
 * Answers history queries for per-application usage by reading UsageStatsManager events for the
 * asked window plus one earlier day. Events before the window only set each package's starting
 * state, and events inside it are grouped per package. UsageBucketCalculator then turns each
 * package's starting event and its event list into buckets. The running flag, set from the config
 * on enable, gates every query, and the KPI enrichment hooks are not supported.
 */
package com.v3d.equalcore.internal.provider.impl.applications.usage;

import android.Manifest;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.RangeCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.provider.EventHistory;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.applications.trigger.TriggerData;
import com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.ApplicationUsageBucket;
import com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.session.UsageBucketCalculator;
import com.v3d.equalcore.internal.provider.impl.applications.usage.collect.event.UsageEvent;
import com.v3d.equalcore.internal.provider.impl.applications.usage.collect.event.UsageEventFactory;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfoFactory;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.taskmanager.TaskManager;
import com.v3d.equalcore.internal.utils.OptionalValue;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Usage (launches and foreground time) of each application over an asked period, read from the
 * system's usage events and cut into usage buckets. Nothing is kept between two requests.
 */
public class ApplicationUsageProvider extends KpiProvider<RangeCriteria> implements EventHistory<ApplicationUsageBucket> {

    private static final String TAG = "V3D-APP-STATS";

    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.PACKAGE_USAGE_STATS};

    /**
     * How long before a period the last state of each application is looked for
     */
    private static final long LOOKBACK_MS = TimeUnit.DAYS.toMillis(1);

    @NonNull
    private final UsageEventFactory eventFactory;

    @NonNull
    private final ApplicationInfoFactory applicationInfoFactory;

    /**
     * One instance serves every query, and each call passes it all of its inputs.
     */
    @NonNull
    private final UsageBucketCalculator bucketCalculator = new UsageBucketCalculator();

    public ApplicationUsageProvider(@NonNull Context context,
                                    @NonNull RangeCriteria criteria,
                                    @NonNull KernelManager kernelManager,
                                    @NonNull PermissionChecker permissionChecker,
                                    @NonNull KpiProviderService.SnapshotCallback callback,
                                    @NonNull TaskManager taskManager,
                                    @NonNull KpiProviderService kpiProviderService,
                                    @NonNull LocationClient locationClient,
                                    @NonNull Looper looper) {
        // The importance is 2, and the callback moves after the looper to match the KpiProvider
        // parameter order.
        super(context, criteria, kernelManager, permissionChecker, kpiProviderService, locationClient, looper, callback, 2);
        eventFactory = new UsageEventFactory(context);
        applicationInfoFactory = new ApplicationInfoFactory(context);
    }

    @Override
    public String[] getRequiredPermissions2() {
        // Returns the shared static array itself, so callers must not modify it.
        return REQUIRED_PERMISSIONS;
    }

    @Override
    public void onEnable() {
        // Only this flag gates queries; no collection starts here because events are read when a
        // query asks for them.
        running.set(getConfig().isActive());
    }

    @Override
    public void onDisable() {
        running.set(false);
    }

    /**
     * Each application gets its buckets from its events of the period, starting from its last
     * event of the day before (an application with none is taken as in background).
     */
    @NonNull
    @Override
    public ArrayList<ApplicationUsageBucket> getEventsBetween(long start, long end) {
        final ArrayList<ApplicationUsageBucket> buckets = new ArrayList<>();
        final UsageStatsManager statsManager = (UsageStatsManager) getAppContext().getSystemService(Context.USAGE_STATS_SERVICE);
        // Returns an empty list, never null, when the provider is disabled, when the service is
        // unavailable, or when the window is empty or reversed, for example start 2000 and end
        // 2000.
        if (!running.get() || statsManager == null || end <= start) {
            return buckets;
        }
        // The network context of past events is not known
        final TriggerData triggerData = new TriggerData.Builder(end, SimIdentifier.empty, new OptionalValue<String>(), new OptionalValue<Boolean>()).build();
        final Map<String, UsageEvent> lastEventByPackage = new HashMap<>();
        // Insertion order keeps packages in the order they were first seen, and that is also the
        // order of the returned buckets.
        final Map<String, ArrayList<UsageEvent>> eventsByPackage = new LinkedHashMap<>();
        // Caches ApplicationInfo per package so the factory is asked once per package per call;
        // every key of eventsByPackage has an entry here.
        final Map<String, ApplicationInfo> applications = new HashMap<>();

        // The query starts LOOKBACK_MS before start, so a window beginning at 10:00 reads from
        // 10:00 the previous day to find each package's state on entering the window.
        final UsageEvents usageEvents = statsManager.queryEvents(start - LOOKBACK_MS, end);
        // A single Event instance is overwritten by each getNextEvent, so it must be fully used
        // before the loop moves on.
        final UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents != null && usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            // Event types that the factory maps to -1 are ignored entirely, including when looking
            // for the starting state.
            if (eventFactory.toEventType(event.getEventType()) == -1) {
                continue;
            }
            final String packageName = event.getPackageName();
            ApplicationInfo applicationInfo = applications.get(packageName);
            if (applicationInfo == null) {
                applicationInfo = applicationInfoFactory.getApplicationInfoByPackage(packageName);
                applications.put(packageName, applicationInfo);
            }
            final UsageEvent usageEvent = eventFactory.create(event, triggerData, applicationInfo);
            // An event exactly at start belongs to the window, not to the lookback.
            if (event.getTimeStamp() < start) {
                // put overwrites, so the last lookback event read wins. putIfAbsent then gives the
                // package an empty list, so it still gets buckets even with no events in the
                // window.
                lastEventByPackage.put(packageName, usageEvent);
                eventsByPackage.putIfAbsent(packageName, new ArrayList<>());
            } else {
                eventsByPackage.computeIfAbsent(packageName, key -> new ArrayList<>()).add(usageEvent);
            }
        }

        for (Map.Entry<String, ArrayList<UsageEvent>> entry : eventsByPackage.entrySet()) {
            UsageEvent lastEvent = lastEventByPackage.get(entry.getKey());
            if (lastEvent == null) {
                // A package with no lookback event starts from a synthetic event of type 2 at
                // start, built with the shared trigger data's generation and roaming coverage.
                lastEvent = new UsageEvent(start, 2, applications.get(entry.getKey()), triggerData.getGeneration(),
                        triggerData.getRoamingCoverage(), "", "", null);
            }
            // For a window from 1000 to 2000 ms, package A with events at 500 and 1500 starts from
            // its 500 event with the list [1500]. Package B with only an event at 1200 starts from
            // the synthetic event with the list [1200].
            buckets.addAll(bucketCalculator.createBuckets(start, end, lastEvent, entry.getValue()));
        }
        EQLog.d(TAG, buckets.size() + " usage buckets between " + start + " and " + end);
        return buckets;
    }

    @Override
    public void reset() {
        // nothing is kept between two requests
    }

    @Override
    public void clearHistory() {
        // nothing is kept between two requests
    }

    @Nullable
    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // Returns null rather than an empty list, so callers must handle a missing dependency
        // list.
        return null;
    }

    @Override
    public boolean isSupported(EQKpiInterface kpi) {
        // These KPI hooks always throw UnsupportedOperationException; this provider hands out data
        // only through getEventsBetween.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isReleasable(EQKpiInterface kpi) {
        throw new UnsupportedOperationException();
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface kpi) {
        throw new UnsupportedOperationException();
    }
}
