/*
 * Chooses which voice KPI provider to build from how the host application is installed.
 * VoiceKpiProvider2 is built when the package carries a system flag and its first signature equals
 * the first signature of the "android" package; VoiceKpiProvider is built in every other case. The
 * flag test runs first and the signature check only after it passes. Any failed package lookup
 * leads to VoiceKpiProvider.
 */
package com.v3d.equalcore.internal.provider.impl.voice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.TrackedEntryCriteria;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.voice.VoiceKpiProvider2;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

public class VoiceKpiProviderFactory {

    public static KpiProvider createVoiceKpiProvider(@NonNull Context context, @NonNull Looper looper,
                                                     @NonNull TrackedEntryCriteria criteria, @NonNull KernelManager configuration,
                                                     @NonNull KpiProviderService.SnapshotCallback callback,
                                                     @NonNull PermissionChecker permissionChecker,
                                                     @NonNull KpiProviderService providerManager,
                                                     @NonNull LocationClient locationClient,
                                                     @NonNull ManagerRegistry managerRegistry,
                                                     @NonNull KpiAnonymousFilter anonymousFilter) {
        // System flags: system app or updated system app, signed with the platform key
        if (hasSystemFlags(context.getPackageName(), context)) {
            // Both providers receive the same inputs in a different order: VoiceKpiProvider2 takes
            // looper before providerManager, while VoiceKpiProvider takes it last, so check
            // positions when adding arguments.
            return new VoiceKpiProvider2(context, criteria, anonymousFilter, configuration, permissionChecker, callback, looper,
                    providerManager, locationClient, managerRegistry);
        } else {
            return new VoiceKpiProvider(context, criteria, anonymousFilter, configuration, permissionChecker, callback, providerManager,
                    locationClient, managerRegistry, looper);
        }
    }

    private static boolean hasPlatformSignature(@NonNull String packageName, @NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Compares only the first signature of each package; a package name that cannot be
            // found, or missing signatures on our package, yields false.
            PackageInfo ours = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo platform = packageManager.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            if (ours != null && platform != null && ours.signatures != null) {
                return platform.signatures[0].equals(ours.signatures[0]);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    private static boolean hasSystemFlags(@NonNull String packageName, @NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            // The mask accepts either flag alone, e.g. an app with only FLAG_UPDATED_SYSTEM_APP
            // set still passes; with neither flag the method returns false without checking
            // signatures.
            if (info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                EQLog.d("V3D-EQ-VOICE-SLM", packageName + " has system flags");
                return hasPlatformSignature(packageName, context);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }
}
