/*
 * Holds the arguments needed to initialize HyprMX, plus an initialized flag that starts false.
 * consentStatus lives in the companion, so one value is shared across every instance and defaults
 * to unknown.
 */
package com.fyber.offerwall

import com.fyber.fairbid.internal.ContextReference
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.core.HyprMX
import com.hyprmx.android.sdk.core.HyprMXIf

import java.util.concurrent.atomic.AtomicBoolean

class HyprMxInitializer(
    hyprMX: HyprMX,
    contextReference: ContextReference,
    distributorId: String,
    userId: String,
    sandbox: Boolean,
    initializationListener: HyprMxInitialization.Listener?
) {
    val hyprMX: HyprMX
    val contextReference: ContextReference
    val distributorId: String
    val userId: String
    val sandbox: Boolean
    val initializationListener: HyprMXIf.HyprMXInitializationListener?
    val initialized: AtomicBoolean

    companion object {
        /**
         * Shared by all initializers rather than stored per instance.
         */
        var consentStatus: ConsentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN
    }

    init {
        // An AtomicBoolean, so a check-and-set on this flag can be done atomically across threads.
        initialized = AtomicBoolean(false)
        this.hyprMX = hyprMX
        this.contextReference = contextReference
        this.distributorId = distributorId
        this.userId = userId
        this.sandbox = sandbox
        this.initializationListener = initializationListener
    }
}
