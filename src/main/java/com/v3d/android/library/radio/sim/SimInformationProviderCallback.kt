/*
 * Listener contract for changes in the set of SIMs.
 */
package com.v3d.android.library.radio.sim

import com.v3d.android.library.core.provider.InformationProviderCallback

/**
 * Told by a [SimInformationProvider] each time the active SIMs change.
 */
interface SimInformationProviderCallback : InformationProviderCallback {
    /**
     * Both lists are passed so that the listener can compare the old and new SIM sets itself.
     */
    fun onSimInformationsChanged(previousSimInformations: List<SimInformation>, currentSimInformations: List<SimInformation>)
}
