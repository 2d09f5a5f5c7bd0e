/*
 * Opens the alerting cube database: passes the file name and version number 15 to the base
 * provider, then asks it to open asynchronously.
 */
package com.v3d.equalcore.internal.alerting.cube;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.cube.CubeProvider;

public class AlertingCubeDatabase extends CubeProvider {
    /**
     * Create a CubeProvider
     *
     * @param context Context
     */
    public AlertingCubeDatabase(@NonNull Context context) {
        super("AlertingCubeDatabase.db", 15, context);

        openAsync(context);
    }

}
