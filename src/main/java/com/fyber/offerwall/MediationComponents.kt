/*
 * Bundles the mediation configuration, the adapter pool, an executor and helper services such as
 * analytics, clock, ids, privacy, screen, fetch-result and expiration handling into one holder.
 * Callers can pass one object to mediation code instead of each dependency.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

class MediationComponents(
        val mediationConfig: MediationConfig,
        val adapterPool: AdapterPool,
        executorService: ScheduledThreadPoolExecutor,
        val analyticsReporter: AnalyticsReporter,
        val clockHelper: Utils.ClockHelper,
        val idUtils: IdUtils,
        val trackingIdsUtils: TrackingIdsUtils,
        val privacyStore: PrivacyStore,
        val screenUtils: ScreenUtils,
        val fetchResultFactory: FetchResult.Factory,
        val expirationManager: ExpirationManager,
) {
    /**
     * This field exposes only the ScheduledExecutorService interface, although the constructor
     * needs a ScheduledThreadPoolExecutor.
     */
    val executorService: ScheduledExecutorService = executorService

    /**
     * A concurrent map, so threads can add and remove entries without outside locking. Keys and
     * values are untyped.
     */
    val activeFetches = ConcurrentHashMap<Any, Any>()

    companion object {
        // This single JsonHelper is shared by all MediationComponents instances, not created per
        // instance.
        val sharedInstance = JsonHelper()
    }
}
