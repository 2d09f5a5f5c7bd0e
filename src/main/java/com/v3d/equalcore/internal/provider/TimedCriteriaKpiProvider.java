/*
 * Base for KPI providers whose config is a TimedCriteria. It adds no state or behaviour of its own
 * and only narrows the config type, so subclasses read the criteria's timing values through the
 * inherited config. All setup happens in the KpiProvider constructor.
 */
package com.v3d.equalcore.internal.provider;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.TimedCriteria;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

/**
 * A provider configured by {@link TimedCriteria}
 *
 * @param <C> timed criteria config
 */
public abstract class TimedCriteriaKpiProvider<C extends TimedCriteria> extends KpiProvider<C> {

    public TimedCriteriaKpiProvider(
            @NonNull Context appContext,
            @NonNull C config, @NonNull KernelManager locationSettings,
            @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService providerManager,
            @NonNull LocationClient locationClient, @NonNull Looper looper, @NonNull KpiProviderService.SnapshotCallback eventSink, int importance) {
        // Every argument is passed on unchanged and in the same order, importance included.
        super(appContext, config, locationSettings, permissionChecker, providerManager, locationClient, looper, eventSink, importance);
    }
}
