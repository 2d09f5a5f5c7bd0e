/*
 * Turns platform package data into ApplicationInfo records through the PackageManager of the
 * supplied Context. getApplicationInfoByPackage looks up the platform ApplicationInfo for a
 * package name and passes it to toApplicationInfo. toApplicationInfo joins the uid and package
 * name with the label from loadAppLabel and the version from getVersionName.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class ApplicationInfoFactory
{

    @NonNull
    private final Context context;

    public ApplicationInfoFactory(@NonNull Context context)
    {
        this.context = context;
    }

    @NonNull
    private String loadAppLabel(@NonNull android.content.pm.ApplicationInfo applicationInfo)
    {
        PackageManager pm = context.getPackageManager();
        // getApplicationLabel returns a CharSequence. Apostrophes are turned into spaces, so "It's
        // On" is stored as "It s On".
        return String.valueOf(pm.getApplicationLabel(applicationInfo)).replace("'", " ");
    }

    @NonNull
    public ApplicationInfo getApplicationInfoByPackage(@NonNull String packageName)
    {
        try
        {
            android.content.pm.ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return toApplicationInfo(applicationInfo);
        }
        catch (Exception ignored)
        {
            // Any failure, such as a package that is not installed, gives a placeholder with uid
            // -1 and "(unknown)" as name and version instead of throwing.
            return new ApplicationInfo(-1,
                    packageName,
                    "(unknown)",
                    "(unknown)");
        }
    }

    @NonNull
    private String getVersionName(@NonNull String packageName)
    {
        // This default is kept when the lookup throws NameNotFoundException or returns null.
        String versionName = "(unknown)";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            if (pInfo != null)
            {
                versionName = pInfo.versionName;
            }
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }
        return versionName;
    }

    @NonNull
    public ApplicationInfo toApplicationInfo(@NonNull android.content.pm.ApplicationInfo androidAppInfo)
    {
        // Makes two more PackageManager calls, one for the label and one for the package info.
        return new ApplicationInfo(
                androidAppInfo.uid,
                androidAppInfo.packageName,
                loadAppLabel(androidAppInfo),
                getVersionName(androidAppInfo.packageName));
    }

}
