/*
 * Immutable, serializable record of one installed app: its uid, package name, display name and
 * version string. ApplicationInfoFactory builds these, and a Snapshot carries a list of them next
 * to the traffic volumes.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ApplicationInfo implements Serializable
{
    /**
     * Platform uid of the app, or -1 when the factory could not resolve the package.
     */
    private final int mUid;

    @NonNull
    public final String mApplicationName;

    @NonNull
    private final String mApplicationVersion;

    @NonNull
    public final String mPackageName;

    /**
     * The package name comes before the application name here, unlike the field order. Both are
     * Strings, so swapping them still compiles.
     */
    public ApplicationInfo(int uid, @NonNull String mPackageName, @NonNull String mApplicationName, @NonNull String mApplicationVersion)
    {
        this.mUid = uid;
        this.mApplicationName = mApplicationName;
        this.mPackageName = mPackageName;
        this.mApplicationVersion = mApplicationVersion;
    }

    @NonNull
    public String getApplicationName()
    {
        return this.mApplicationName;
    }

    @NonNull
    public String getApplicationVersion()
    {
        return this.mApplicationVersion;
    }

    @NonNull
    public String getPackageName()
    {
        return mPackageName;
    }

    public int getUid()
    {
        return mUid;
    }

    @Override
    public String toString()
    {
        // Strings are wrapped in single quotes. Labels from the factory have their apostrophes
        // replaced, so a label cannot close the quote early.
        return "ApplicationInfo{" +
                "mUid=" + mUid +
                ", mApplicationName='" + mApplicationName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mApplicationVersion='" + mApplicationVersion + '\'' +
                '}';
    }
}
