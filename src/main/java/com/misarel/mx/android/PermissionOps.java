/*
 * Reads permission metadata and grant state through the context's package manager, and watches
 * app-op changes for the context's own package through AppOpsManager. The listing methods fetch
 * every permission group and then query the permissions of each group, dropping any group the
 * manager can't resolve. The watch methods check the API level and their arguments, then call
 * startWatchingMode with the context's package name. The callback variants wrap the caller's
 * Action in a listener that filters on op and package. The scoped variants also register a
 * scope-destroyed callback that stops watching that same listener.
 */
package com.misarel.mx.android;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.AppOpsManager.OnOpChangedListener;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class PermissionOps
{
    private PermissionOps() { }

    /** Don't if you don't plan on using these infos anywhere. Use isGranted() instead. */
    public static List<PermissionGroupInfo> getPermissionGroupInfoListFrom(Context subject)
    { return subject.getPackageManager().getAllPermissionGroups(0); }

    /** Collects the permissions of every permission group; groups that can't be found are skipped. */
    public static List<PermissionInfo> getPermissionInfoListFrom(Context subject)
    {
        PackageManager pm = subject.getPackageManager();
        List<PermissionInfo> output = new ArrayList<>();
        List<PermissionGroupInfo> groups = pm.getAllPermissionGroups(0);

        for(PermissionGroupInfo group : groups) {
            try {
                // Flags of 0 ask for no extra metadata; each group's permissions are appended in
                // the order the groups were returned.
                List<PermissionInfo> groupedInfos = pm.queryPermissionsByGroup(group.name, 0);
                output.addAll(groupedInfos);
            } catch (PackageManager.NameNotFoundException ignored) { }
        }
        return output;
    }

    /** Don't if you don't have a good reason to, Use isGranted() instead. */
    public static Map<PermissionGroupInfo, List<PermissionInfo>>
    getPermissionInfoMapFrom(Context subject)
    {
        PackageManager pm = subject.getPackageManager();
        Hashtable<PermissionGroupInfo, List<PermissionInfo>> output
                = new Hashtable<>();
        List<PermissionGroupInfo> groups = pm.getAllPermissionGroups(0);

        for(PermissionGroupInfo group : groups) {
            try {
                List<PermissionInfo> groupedInfos = pm.queryPermissionsByGroup(group.name, 0);
                // Each resolved group maps to its own permission list; a group whose query throws
                // NameNotFoundException has no entry in the map, rather than an entry with an
                // empty list.
                output.put(group, groupedInfos);
            } catch (PackageManager.NameNotFoundException ignored) { }
        }
        return output;
    }


    public static boolean isGranted(Context context, String permissionName)
    {
        // checkSelfPermission answers for this app's own process; any result other than
        // PERMISSION_GRANTED, such as PERMISSION_DENIED, yields false.
        int check = ContextCompat.checkSelfPermission(context, permissionName);
        return (check == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Only applicable if you HaveMinApiLevel(23).
     * Listener handles changes fired onto the whole app context.
     * Changes may be filtered later on, but this is not a good idea.
     * Be sure you're listening for the right operation never forget to unlisten.
     */
    @Deprecated
    @TargetApi(23)
    public static void addNewChangeListener(
            @NonNull    final Context   context,
            @NonNull    final String    permissionOpStr,
            @NonNull    final OnOpChangedListener listener)
    {
        // The API-level check runs before the null checks; @NonNull isn't enforced at run time, so
        // the explicit checks throw NullArgumentException naming the offending parameter.
        BuildOps._assertMinApiLevel(23);
        if(context == null) throw new NullArgumentException("context");
        if(permissionOpStr == null) throw new NullArgumentException("permissionOpStr");
        if(listener == null) throw new NullArgumentException("listener");

        // The caller's listener is passed through unfiltered, so it receives every change the
        // AppOpsManager reports for this watch, and stopping the watch needs that same listener
        // instance.
        ContextOps.getAppOpsManagerFrom(context).startWatchingMode(permissionOpStr, context.getPackageName(), listener);
    }


    /**
     * Only applicable if you HaveMinApiLevel(23).
     * Permission name and package name must match the monitored ones.
     */
    @TargetApi(23)
    public static void addOnChangedCallback(
            @NonNull    final Context   context,
            @NonNull    final String    permissionOpStr,
            @NonNull    final Action    callback)

    {
        BuildOps._assertMinApiLevel(23);
        if(context == null) throw new NullArgumentException("context");
        if(permissionOpStr == null) throw new NullArgumentException("permissionOpStr");
        if(callback == null) throw new NullArgumentException("callback");

        // The package name is read once and captured, so every event is compared against the
        // package as it was at registration.
        final String contextPackageName = context.getPackageName();
        ContextOps.getAppOpsManagerFrom(context).startWatchingMode(permissionOpStr, contextPackageName, new OnOpChangedListener() {
            @Override public void onOpChanged(String op, String packageName) {
                // Events for another op or another package return early, compared with
                // ObjectOps.genericEquals; only a match on both runs the caller's Action.
                if(!ObjectOps.genericEquals(op, permissionOpStr)) { return; }
                if(!ObjectOps.genericEquals(packageName, contextPackageName)) { return; }
                callback.invoke();
            }
        });
    }


    /**
     * Only applicable if you HaveMinApiLevel(23).
     * Listener handles changes fired onto the whole app context.
     * Changes may be filtered later on, but this is not a good idea.
     */
    @Deprecated
    @TargetApi(23)
    public static void addNewScopedChangeListener(
            @NonNull    final IScopeHolder scope,
            @NonNull    final Context   context,
            @NonNull    final String    permissionOpStr,
            @NonNull    final OnOpChangedListener listener)
    {
        BuildOps._assertMinApiLevel(23);
        if(scope == null) throw new NullArgumentException("scope");
        if(context == null) throw new NullArgumentException("context");
        if(permissionOpStr == null) throw new NullArgumentException("permissionOpStr");
        if(listener == null) throw new NullArgumentException("listener");

        // The manager and package name are fetched once and captured by the destroy callback, so
        // the watch is stopped on the same manager it was started on.
        final AppOpsManager appOpsManager = ContextOps.getAppOpsManagerFrom(context);
        final String contextPackageName = context.getPackageName();


        // The stop callback is attached to the scope before watching begins; when the scope's
        // destroyed event fires, stopWatchingMode removes this exact listener.
        scope.getScope().getOnDestroyedEvent().addCallback(new Action() {
            @Override public void invoke() {
                appOpsManager.stopWatchingMode(listener);
            }
        });

        appOpsManager.startWatchingMode(permissionOpStr, contextPackageName, listener);
    }


    /**
     * Only applicable if you HaveMinApiLevel(23).
     * Permission name and package name must match the monitored ones.
     */
    @TargetApi(23)
    public static void addScopedOnChangedCallback(
            @NonNull    final IScopeHolder scope,
            @NonNull    final Context   context,
            @NonNull    final String    permissionOpStr,
            @NonNull    final Action    callback)
    {
        BuildOps._assertMinApiLevel(23);
        if(scope == null) throw new NullArgumentException("scope");
        if(context == null) throw new NullArgumentException("context");
        if(permissionOpStr == null) throw new NullArgumentException("permissionOpStr");
        if(callback == null) throw new NullArgumentException("callback");

        final AppOpsManager appOpsManager = ContextOps.getAppOpsManagerFrom(context);
        final String contextPackageName = context.getPackageName();
        // The filtering listener is kept in a local so the destroy callback below can hand the
        // very same instance to stopWatchingMode; a fresh wrapper there would match no
        // registration.
        final OnOpChangedListener listener = new OnOpChangedListener() {
            @Override public void onOpChanged(String op, String packageName) {
                if(!ObjectOps.genericEquals(op, permissionOpStr)) { return; }
                if(!ObjectOps.genericEquals(packageName, contextPackageName)) { return; }
                callback.invoke();
            }
        };

        scope.getScope().getOnDestroyedEvent().addCallback(new Action() {
            @Override public void invoke() {
                appOpsManager.stopWatchingMode(listener);
            }
        });

        // Watching starts last, once both the filter and its teardown are in place.
        appOpsManager.startWatchingMode(permissionOpStr, contextPackageName, listener);
    }
}
