/*
 * Callback for radio information changes. Each notification carries both the previous and the
 * current lists, so a listener can compare them without keeping its own copy.
 */
package com.v3d.android.library.radio.radio

import com.v3d.android.library.core.provider.InformationProviderCallback
import com.v3d.android.library.radio.radio.model.RadioInformation

/**
 * Told by a [RadioInformationProvider] each time the radio informations change.
 */
interface RadioInformationProviderCallback : InformationProviderCallback {
    fun onRadioInformationsChanged(previousRadioInformations: List<RadioInformation>, currentRadioInformations: List<RadioInformation>)
}
