/*
 * Tracks the granted state of every permission the app manifest requests and keeps it in a private
 * SharedPreferences file. It also broadcasts the permissions other managers need but lack, so they
 * can be requested. This happens on start, which asks every registered manager, and whenever the
 * observed configuration source delivers a ResultHolder, which asks only the managers that
 * configuration names. Each refresh compares the current grants with the stored ones. On any
 * difference it asks the kernel, held weakly, to restart and dispatches a permissions-changed boot
 * KPI through the shared manager registry.
 */
package com.v3d.equalcore.internal.permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.api.PermissionsApi;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.config.component.ProviderCriterion;
import com.v3d.equalcore.internal.scenario.criteria.ComponentCriteria;
import com.v3d.equalcore.internal.scenario.criteria.ConstantCriterion;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;
import com.v3d.equalcore.internal.observer.ConfigObservable;
import com.v3d.equalcore.internal.observer.ResultHolder;
import com.v3d.equalcore.internal.utils.BundleBuilder;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class PermissionManager extends BaseManager<ConstantCriterion> implements PermissionsApi, Observer {

    @NonNull
    private final PermissionChecker permissionUtils;
    @NonNull
    private final ConfigObservable eventSource;
    @NonNull
    private final BroadcastSender serverBus;

    @NonNull
    private final ManagerRegistry managerRegistry;
    /**
     * Prevents this observer from being registered twice when start runs again. stop resets it.
     */
    private boolean started = false;

    // Last known permission states
    @NonNull
    private final Map<String, Boolean> permissionStates = loadPermissionStates();
    /**
     * Held weakly, so a kernel that has been collected just skips the restart request in
     * refreshPermissionStates.
     */
    @NonNull
    private final WeakReference<Kernel> kernelRef;

    public PermissionManager(@NonNull Context context, @NonNull ConstantCriterion config, @NonNull BroadcastSender serverBus, @NonNull PermissionChecker permissionUtils, @NonNull WeakReference<Kernel> kernelRef, @NonNull ManagerRegistry managerRegistry, @NonNull ConfigObservable eventSource) {
        // Field initializers, including the load of the persisted permission states, run after
        // this super call. getContext() is therefore already set when they read SharedPreferences.
        super(context, config);
        this.serverBus = serverBus;
        this.permissionUtils = permissionUtils;
        this.kernelRef = kernelRef;
        this.managerRegistry = managerRegistry;
        this.eventSource = eventSource;
    }

    /**
     * Uses PermissionChecker.isGranted for every name. filterDeniedPermissions relies on this
     * check, while the state snapshot uses checkPermissionGranted.
     */
    public boolean isPermissionGranted(String name) {
        return permissionUtils.isGranted(name);
    }

    private void requestPermissions(Collection<String> permissionList) {
        // Nothing is broadcast for a null or empty collection. The names are copied into an
        // ArrayList so the extra is Serializable.
        if (permissionList != null && permissionList.size() > 0) {
            serverBus.sendBroadcast(getContext(), "com.v3d.equalone.ACTION_NEED_PERMISSIONS", new BundleBuilder().putSerializable("com.v3d.eqcore.equalone.EXTRA_PERMISSIONS", (Serializable) new ArrayList<>(permissionList)).getBundle());
        }
    }

    /**
     * Takes the union over all registered managers, with duplicates removed by the HashSet. Null
     * managers and null permission lists are skipped.
     */
    private Collection<String> collectRequiredPermissions() {
        Set<String> permissionList = new HashSet<>();
        for (Map.Entry<String, BaseManager> entry : managerRegistry.getManagers().entrySet()) {
            if (entry.getValue() != null) {
                Collection<String> permissions = entry.getValue().getRequiredPermissions();
                if (permissions != null) {
                    permissionList.addAll(permissions);
                }
            }
        }
        return permissionList;
    }

    /**
     * Returns the permissions requested in the app manifest. A package name the PackageManager
     * does not know gives an empty array.
     */
    private String[] getManifestPermissions() {
        PackageManager packageManager = getContext().getPackageManager();
        String packageName = getContext().getPackageName();
        int flags = PackageManager.GET_PERMISSIONS;
        PackageInfo packageInfo;
        String[] permissions;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
            permissions = packageInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            permissions = new String[0];
        }
        return permissions;
    }

    @NonNull
    private Map<String, Boolean> snapshotPermissionStates() {
        Map<String, Boolean> states = new HashMap<>();
        fillPermissionStates(states);
        return states;
    }

    /**
     * Reads each manifest permission from the persisted store, defaulting to false. On a first
     * run, therefore, any permission that is already granted differs on the first refresh and
     * triggers a restart request.
     */
    private HashMap<String, Boolean> loadPermissionStates() {
        HashMap<String, Boolean> states = new HashMap<>();
        for (String name : getManifestPermissions()) {
            SharedPreferences prefs = getContext().getSharedPreferences("com.v3d.eqcore.PERMISSIONS", Context.MODE_PRIVATE);
            boolean permissionState = prefs.getBoolean("com.v3d.equalcore.internal.permission." + name, false);
            states.put(name, permissionState);
        }
        return states;
    }

    /**
     * Copies the map before iterating, then writes each entry under the prefixed key that
     * loadPermissionStates reads. For example, "android.permission.CAMERA" is stored as
     * "com.v3d.equalcore.internal.permission.android.permission.CAMERA".
     */
    private void savePermissionStates() {
        HashMap<String, Boolean> currentPermissionState = new HashMap<>(permissionStates);
        for (Map.Entry<String, Boolean> permission : currentPermissionState.entrySet()) {
            getContext().getSharedPreferences("com.v3d.eqcore.PERMISSIONS", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("com.v3d.equalcore.internal.permission." + permission.getKey(), permission.getValue())
                    .apply();
        }
    }

    private void refreshPermissionStates() {

        Map<String, Boolean> newStates = snapshotPermissionStates();

        boolean grantedPermissionDiff = false;
        for (String key : newStates.keySet()) {
            // Compares boxed values by reference. Autoboxing goes through Boolean.valueOf, which
            // returns the shared TRUE and FALSE instances, so equal states match. A permission
            // missing from the old map gives null and counts as changed.
            if (permissionStates.get(key) != newStates.get(key)) {
                grantedPermissionDiff = true;
            }
        }

        if (grantedPermissionDiff) {
            // The restart is requested only while the kernel is still reachable. The boot KPI
            // below is dispatched either way.
            Kernel kernel = kernelRef.get();
            if (kernel != null) {
                kernel.requestRestart();
            }

            Bundle bundleData = new Bundle();
            bundleData.putSerializable("isResult", false);
            // The KPI is built with EQBootFlag.PERMISSIONS_CHANGED and the registry's provider
            // manager, then finalized through KpiDispatcher.
            ResultEnvelope event = new ResultEnvelope(EQKpiBuilder
                    .getInstance()
                    .createBootKpi(EQBootFlag.PERMISSIONS_CHANGED, managerRegistry.getProviderManager()));
            KpiDispatcher.finalizeTask(event, managerRegistry);
        }

        // The stored map is replaced only after the comparison, then persisted, so the next
        // refresh compares against this snapshot.
        permissionStates.clear();
        permissionStates.putAll(newStates);
        savePermissionStates();
    }

    @Override
    public void onPermissionsChanged() {
        refreshPermissionStates();
    }

    @Override
    protected void start() {
        // An inactive configuration returns early, leaving no observer registered and nothing
        // refreshed.
        if (!getConfig().isActive()) {
            return;
        }
        if (!started) {
            started = true;
            eventSource.addObserver(this);
        }

        // Refreshes the stored states first, which may request a restart. It then asks for every
        // permission a registered manager needs that is still denied.
        refreshPermissionStates();
        Collection<String> permissions = collectRequiredPermissions();
        permissions = filterDeniedPermissions(permissions);
        requestPermissions(permissions);
    }

    @Override
    protected void stop(EQKpiEvents kpiEvents) {
        cleanUp();
        // Unregisters from the event source so that update no longer runs after stop.
        eventSource.deleteObserver(this);
        // Reset local state
        started = false;
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Any notification argument that is not a ResultHolder is ignored.
        if (arg instanceof ResultHolder) {
            ResultHolder resultHolder = (ResultHolder) arg;
            refreshPermissionStates();
            // Only managers keyed in the result's configuration parameters contribute here, unlike
            // start, which asks every registered manager.
            Collection<String> permissionList = collectPermissionsFromProviders(resultHolder.getSource().getParameters());
            permissionList = filterDeniedPermissions(permissionList);
            requestPermissions(permissionList);
        }
    }

    private void cleanUp() {
    }

    @Override
    public String getName() {
        return null;
    }

    private void fillPermissionStates(@NonNull Map<String, Boolean> result) {
        // Only manifest permissions are checked, so permissions outside the manifest never enter
        // the stored map.
        for (String name : getManifestPermissions()) {
            boolean status = checkPermissionGranted(name);
            result.put(name, status);
        }
    }

    private Collection<String> filterDeniedPermissions(Collection<String> collection) {
        // A null collection gives null, which requestPermissions treats as nothing to send.
        if (collection != null) {
            Set<String> deniedPermissionsList = new HashSet<>();
            for (String name : collection) {
                if (!isPermissionGranted(name)) {
                    deniedPermissionsList.add(name);
                }
            }
            return deniedPermissionsList;
        }
        return null;
    }

    public boolean checkPermissionGranted(@NonNull String permission) {
        boolean result;
        // Usage stats access is granted through system settings rather than at runtime, so it is
        // checked with a dedicated call.
        if (android.Manifest.permission.PACKAGE_USAGE_STATS.equals(permission)) {
            result = permissionUtils.hasUsageStatsAccess();
        } else {
            result = permissionUtils.checkGranted(permission);
        }

        return result;
    }

    @NonNull
    private Collection<String> collectPermissionsFromProviders(@NonNull Map<String, Criteria2> parameters) {

        Set<String> permissions = new HashSet<>();

        for (Map.Entry<String, Criteria2> entry : parameters.entrySet()) {
            Criteria2 criteria = entry.getValue();

            // Inactive criteria are skipped before the registry lookup, and keys with no
            // registered manager are skipped after it.
            if (!criteria.isActive()) {
                continue;
            }

            BaseManager manager = managerRegistry.getManagers().get(entry.getKey());
            if (manager == null) {
                continue;
            }

            // Plain managers contribute their whole permission list. Provider services contribute
            // provider by provider.
            if (!(manager instanceof KpiProviderService)) {
                // Default behavior.
                Collection<String> baseManagerPermissions = manager.getRequiredPermissions();
                if (baseManagerPermissions == null) {
                    continue;
                }
                permissions.addAll(baseManagerPermissions);
            } else if (criteria instanceof ComponentCriteria) {
                // Only collect permissions from sub providers whose component is active
                KpiProviderService providerService = (KpiProviderService) manager;
                ComponentCriteria componentCriteria = (ComponentCriteria) criteria;
                for (Map.Entry<String, KpiProvider<?>> providerEntry : providerService.getProviders().entrySet()) {
                    // Finds a provider's component by the class of the provider's config. A
                    // provider whose component is missing or inactive adds none of its
                    // getRequiredPermissions2 entries.
                    ProviderCriterion v = componentCriteria
                            .getComponent(providerEntry.getValue().getConfig().getClass());
                    if (v == null || !v.isActive()) {
                        continue;
                    }
                    String[] requiredPermissions = providerEntry.getValue().getRequiredPermissions2();
                    if (requiredPermissions != null) {
                        permissions.addAll(Arrays.asList(requiredPermissions));
                    }
                }
            }
        }
        return permissions;
    }
}
