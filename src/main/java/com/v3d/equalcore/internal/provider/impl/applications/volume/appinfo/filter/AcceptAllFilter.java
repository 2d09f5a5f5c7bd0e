/*
 * Accepts every application whatever the context or package data, so passing it to
 * InstalledAppLoader.loadApplications keeps the whole installed list.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo.filter;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

/**
 * {@link AppFilter} always returning {@code true}.
 */
public final class AcceptAllFilter implements AppFilter {

    @Override
    public boolean accepts(@NonNull Context context,
                           @NonNull ApplicationInfo androidAppInfo) {
        return true;
    }
}
