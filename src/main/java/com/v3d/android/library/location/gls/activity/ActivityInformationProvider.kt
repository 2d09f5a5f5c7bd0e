/*
 * Provider that never recognises an activity itself. getActivityInformation builds a snapshot
 * whose status gives the reason, and the snapshot always carries activity UNKNOWN, confidence 0
 * and the current time. start and stop do nothing.
 */
package com.v3d.android.library.location.gls.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.v3d.android.library.core.provider.ConfigurableInformationProvider

/**
 * Activity recognition. It needs Google Play services' recognition service, which this build does
 * not embed: the provider then reports why no activity is recognised.
 */
class ActivityInformationProvider(context: Context, configuration: ActivityInformationProviderConfiguration?)
    : ConfigurableInformationProvider<ActivityInformationProviderConfiguration, ActivityInformationProviderCallback>(context, configuration) {

    fun getActivityInformation() = ActivityInformation(
        when {
            // Branch order matters: a missing or disabled configuration wins over the permission
            // check. The runtime permission is checked only on Android 10 (Q) and later, so older
            // devices with recognition enabled get NOT_AVAILABLE.
            configuration?.enabled != true -> ActivityInformation.ConnectionStatus.SCENARIO_DISABLED
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED -> ActivityInformation.ConnectionStatus.OS_DISABLED
            else -> ActivityInformation.ConnectionStatus.NOT_AVAILABLE
        },
        ActivityInformation.ActivityType.UNKNOWN, 0, System.currentTimeMillis()
    )

    override fun start() { /* no recognition service */ }

    override fun stop() { /* no recognition service */ }
}
