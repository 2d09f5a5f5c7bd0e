package com.v3d.android.library.location

import com.v3d.android.library.core.provider.InformationProviderCallback

/**
 * This class is a callback about changes on location informations
 */
interface LocationInformationProviderCallback: InformationProviderCallback {
    /**
     * previousLocationInformation is null for the last known location delivered right after
     * registration.
     */
    fun onLocationInformationChanged(previousLocationInformation: LocationInformation?,
                                     currentLocationInformation: LocationInformation)
}
