/*
 * Base for indicator extractors that read from a TelephonyManagerWrapper; getTelephonyManager
 * chooses which TelephonyManager a subclass should query, or none.
 */
package com.v3d.android.library.radio.sim.processing.abstracts

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.v3d.android.library.core.provider.extractor.abstracts.IndicatorExtractor
import com.v3d.android.library.radio.sim.processing.TelephonyManagerWrapper

/**
 * Generic [IndicatorExtractor] implementation for [TelephonyManagerWrapper], holding the application [Context].
 * Extend this class to get the proper [TelephonyManager] from the [TelephonyManagerWrapper].
 */
abstract class SimExtractor<O>(protected val context: Context) : IndicatorExtractor<TelephonyManagerWrapper, O & Any> {

    fun getTelephonyManager(telephonyManagerWrapper: TelephonyManagerWrapper) : TelephonyManager? {
        // A per-subscription manager always wins; otherwise the default one is used only for a
        // single slot, before Lollipop, or without SIM information. For example, with two slots,
        // API 30, SIM info set and no per-subscription manager, the result is null.
        return telephonyManagerWrapper.telephonyManagerForSubId ?:
                if (telephonyManagerWrapper.simSlotCount == 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || telephonyManagerWrapper.simInformation == null) {
                    telephonyManagerWrapper.telephonyManager
                } else {
                    null
                }
    }
}
