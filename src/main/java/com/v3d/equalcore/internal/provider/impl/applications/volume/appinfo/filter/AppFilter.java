package com.v3d.equalcore.internal.provider.impl.applications.volume.appinfo.filter;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;

/**
 * Interface to filter applications
 */
public interface AppFilter {

    /**
     * Reports if the given application is accepted by this filter
     *
     * @param context        a context instance for the pm to operate
     * @param androidAppInfo the application to check. Can't be {@code null}.
     * @return {@code true} if the condition regarding the given application is satisfied
     */
    boolean accepts(@NonNull Context context, @NonNull ApplicationInfo androidAppInfo);

}
