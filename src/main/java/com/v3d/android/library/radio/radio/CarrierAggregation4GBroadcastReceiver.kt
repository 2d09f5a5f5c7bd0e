/*
 * Listens for vendor broadcasts that report LTE carrier aggregation and keeps the last reported
 * value in isCarrierAggregated. The intentFilter decides which actions arrive, and onReceive picks
 * the extra to read from the action. The flag stays null until a broadcast carrying a readable
 * indicator is received.
 */
package com.v3d.android.library.radio.radio

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.annotation.RestrictTo
import com.v3d.android.library.core.broadcast.AutonomousBroadcastReceiver

@RestrictTo(RestrictTo.Scope.TESTS)
class CarrierAggregation4GBroadcastReceiver(
        context: Context
) : AutonomousBroadcastReceiver(context) {
    companion object {
        const val INTENT_ACTION_LTE_CA_PARAMETER = "com.sec.android.LTE_CA_PARAMETER"
        const val INTENT_ACTION_LTE_WIDEBAND_INFO = "com.sec.android.LTE_WIDEBAND_INFO"
        const val EXTRA_CA_INDICATOR = "caindicator"
        const val INTENT_ACTION_LG = "com.lge.systemui.ACTION_Italy_CAT_6_CA_INDICATOR"
        const val EXTRA_LG_4G_PLUS = "4G+"
        const val INTENT_ACTION_SONY = "android.intent.action.SERVICE_STATE"
        const val SONY_MANUFACTURER = "Sony"
        const val EXTRA_SONY_4G_PLUS = "dataRadioTechnology"
    }

    /**
     * Null means no matching broadcast has been seen yet, while true or false reflect the most
     * recent one.
     */
    @RestrictTo(RestrictTo.Scope.TESTS)
    var isCarrierAggregated: Boolean? = null
        private set

    override fun onReceive(context: Context?, intent: Intent?) {

        when {
            intent == null -> {
            }

            // Intents without an action are ignored
            intent.action == null -> {
            }

            // Branch order matters: the LG and Sony checks run before the generic indicator. A
            // vendor broadcast that lacks its own extra falls through to the caindicator check.
            intent.action == INTENT_ACTION_LG && intent.hasExtra(EXTRA_LG_4G_PLUS) -> {
                isCarrierAggregated = intent.getBooleanExtra(EXTRA_LG_4G_PLUS, false)
            }

            // The service-state action is not vendor specific, so the manufacturer is checked
            // again here as well as in the filter.
            intent.action == INTENT_ACTION_SONY
                    && Build.MANUFACTURER.startsWith(SONY_MANUFACTURER)
                    && intent.hasExtra(EXTRA_SONY_4G_PLUS) -> {
                isCarrierAggregated = intent.getBooleanExtra(EXTRA_SONY_4G_PLUS, false)
            }

            // This covers the LTE CA parameter and wideband info actions, and any other intent
            // carrying caindicator. getBooleanExtra yields false if the extra is present but not a
            // boolean.
            intent.hasExtra(EXTRA_CA_INDICATOR) -> {
                isCarrierAggregated = intent.getBooleanExtra(EXTRA_CA_INDICATOR, false)
            }

        }
    }


    override val intentFilter: IntentFilter get() {
        val filter = IntentFilter().apply {
            addAction(INTENT_ACTION_LTE_CA_PARAMETER)
            addAction(INTENT_ACTION_LTE_WIDEBAND_INFO)
            addAction(INTENT_ACTION_LG)
        }

        // The service-state broadcast is only subscribed to on devices whose manufacturer starts
        // with "Sony".
        if (Build.MANUFACTURER.startsWith(SONY_MANUFACTURER)) {
            filter.addAction(INTENT_ACTION_SONY)
        }


        return filter
    }
}
