/*
 * Callback through which an activity provider hands out each detected activity.
 */
package com.v3d.android.library.location.gls.activity

import com.v3d.android.library.core.provider.InformationProviderCallback

interface ActivityInformationProviderCallback : InformationProviderCallback {
    fun onActivityDetected(activityInformation: ActivityInformation)
}
