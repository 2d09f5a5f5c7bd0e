/*
 * Tests whether runtime permissions, sets of them, groups of them and usage-stats access are
 * granted to this application. Every check funnels into checkSelfPermission, and the many aliases
 * only forward.
 */
package com.v3d.equalcore.internal.utils.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.annotation.NonNull;

/**
 * Checks the Android permissions granted to the application.
 */
public class PermissionChecker {

    private final Context context;

    public PermissionChecker(@NonNull Context context) {
        this.context = context;
    }

    public int checkSelfPermission(@NonNull String permission) {
        // Checks this process's own pid and uid. Unlike checkCallingOrSelfPermission, it ignores
        // any binder caller.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public int checkCallingOrSelfPermission(@NonNull String permission) {
        // During an incoming IPC call this checks the caller's permission, not only this
        // application's.
        return context.checkCallingOrSelfPermission(permission);
    }

    public boolean hasPermission(@NonNull String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This method and the next two only forward to hasPermission.
     */
    public boolean isPermissionGranted(@NonNull String permission) {
        return hasPermission(permission);
    }

    public boolean isGranted(@NonNull String permission) {
        return hasPermission(permission);
    }

    public boolean checkGranted(@NonNull String permission) {
        return hasPermission(permission);
    }

    /**
     * @return true when every permission given is granted
     */
    public boolean checkPermissions(@NonNull String... permissions) {
        // Stops at the first denied permission. An empty array gives true.
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both array forms below forward to checkPermissions.
     */
    public boolean arePermissionsGranted(@NonNull String[] permissions) {
        return checkPermissions(permissions);
    }

    public boolean isGranted(@NonNull String[] permissions) {
        return checkPermissions(permissions);
    }

    /**
     * @return true when every permission of every group given is granted
     */
    public boolean hasPermissions(@NonNull String[]... groups) {
        // No groups, or a group with no permissions, counts as granted.
        for (String[] group : groups) {
            if (!checkPermissions(group)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when at least one permission of the group is granted
     */
    public boolean isGroupGranted(@NonNull String[] group) {
        // Unlike checkPermissions, an empty group gives false here.
        for (String permission : group) {
            if (hasPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Usage stats are granted through the usage-access setting, not as a runtime permission.
     */
    public boolean hasUsageStatsAccess() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts: MODE_DEFAULT or a missing AppOps service gives false.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
