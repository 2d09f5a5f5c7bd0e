/*
 * Fills EQApplicationKpiPart results with throughput data from an ApplicationThroughputMonitor
 * that the provider owns. Enabling only sets the running flag from the configuration, and
 * disabling stops the monitor's sampling and clears the flag. enrichKpi accepts only that part
 * type and fills it in place. getDependencies declares that part as the single KPI class this
 * provider serves.
 */
package com.v3d.equalcore.internal.provider.application;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.ItemListCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQApplicationKpiPart;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;

/**
 * Serves the throughput of a monitored application (the criteria's items) as an
 * {@link EQApplicationKpiPart}, from an {@link ApplicationThroughputMonitor}.
 */
public class ApplicationKpiProvider extends KpiProvider<ItemListCriteria> {

    /**
     * Created once per provider and never replaced; onDisable is where its sampling is stopped.
     */
    @NonNull
    private final ApplicationThroughputMonitor monitor;

    public ApplicationKpiProvider(@NonNull Context context, @NonNull ItemListCriteria criteria, @NonNull KernelManager kernel,
                                  @NonNull PermissionChecker checker, @NonNull KpiProviderService.SnapshotCallback callback,
                                  @NonNull KpiProviderService kpiManager, @NonNull LocationClient client, @NonNull Looper looper,
                                  @NonNull ManagerRegistry registry) {
        // The order changes here: the callback comes after the looper, as the KpiProvider
        // constructor expects.
        super(context, criteria, kernel, checker, kpiManager, client, looper, callback, 2);
        monitor = new ApplicationThroughputMonitor(context);
    }

    @Override
    public void onEnable() {
        // The monitor is not touched here; only the running flag follows the configuration.
        running.set(isEnabledByConfig());
    }

    @Override
    public void onDisable() {
        monitor.stopSampling();
        running.set(false);
    }

    @Override
    public EQKpiInterface enrichKpi(EQKpiInterface kpi) {
        // Any other KPI type is rejected with UnsupportedOperationException instead of being
        // returned unchanged.
        if (!(kpi instanceof EQApplicationKpiPart)) {
            throw new UnsupportedOperationException();
        }
        // The part is filled in place, and the same object is returned to the caller.
        monitor.fillKpiPart((EQApplicationKpiPart) kpi);
        return kpi;
    }

    @Override
    public boolean isSupported(EQKpiInterface kpi) {
        return false;
    }

    @Override
    public boolean isReleasable(EQKpiInterface kpi) {
        return false;
    }

    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        // A new list is built on every call, so a caller can keep or change it without affecting
        // later calls.
        ArrayList<Class<? extends EQKpiInterface>> dependencies = new ArrayList<>(1);
        dependencies.add(EQApplicationKpiPart.class);
        return dependencies;
    }
}
