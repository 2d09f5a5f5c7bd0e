/*
 * Requests a placement when invoked. For requests that are not from the test suite and have
 * auto-request enabled, it first makes sure an AuctionResultManager is registered for the
 * placement. It creates a new manager or restarts a stopped one with its backoff reset. It then
 * prepares the request with the manager's request context. The placement result is forwarded into
 * the given future on the manager's executor.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.PlacementsHandler

import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class MediationRequestTask(
    val request: MediationRequest,
    val manager: MediationManager,
    val adType: Constants.AdType,
    val placementId: Int,
    val future: SettableFuture<PlacementRequestResult>
) : Function0<Unit> {
    override operator fun invoke() {
        if (!request.isTestSuiteRequest) {
            // These intervals are later read as seconds by the BackoffStrategy, so an entry of 5
            // means a 5-second wait.
            val backoffIntervals: LongArray = MediationManager.getBackoffIntervals(manager, adType)
            val transform: AuctionResponseTransform = MediationManager.getComponents(manager).auctionResponseTransform
            val fetchTimer: ScheduledThreadPoolExecutor = MediationManager.getExecutor(manager)
            // Built on every non-test-suite call, but only used when a new AuctionResultManager
            // has to be created.
            val runnable = PlacementAuctionRunnable(adType, placementId, request, manager, transform, fetchTimer)
            val fetcher: AuctionResultFetcher = MediationManager.getAuctionResultFetcher(manager)
            // Registers the auto-request manager for this placement, restarting a stopped one
            if (fetcher.isAutoRequestEnabled(placementId, adType)) {
                var auctionResultManager = fetcher.autoRequestManagers[placementId]
                if (auctionResultManager != null) {
                    // Resetting the backoff makes a restarted manager begin again from its first
                    // interval instead of the longer one it had reached.
                    if (auctionResultManager.isStopped) {
                        auctionResultManager.isStopped = false
                        auctionResultManager.backoffStrategy.reset()
                    }
                } else {
                    auctionResultManager = AuctionResultManager(
                        runnable,
                        AuctionResultManager.BackoffStrategy(backoffIntervals, TimeUnit.SECONDS),
                        fetcher.scheduler
                    )
                }
                // For an existing manager this re-stores the same object, so the map entry is
                // unchanged.
                fetcher.autoRequestManagers[placementId] = auctionResultManager
            }
        }
        val mediationRequest = manager.prepareRequest(request, MediationManager.getRequestContext(manager))
        val placementsHandler: PlacementsHandler = MediationManager.getPlacementsHandler(manager)
        // The caller's future completes only when requestPlacement's result completes and is
        // copied into it.
        FutureUtils.forward(
            manager.requestPlacement(placementsHandler, placementId, adType, mediationRequest),
            future,
            MediationManager.getExecutor(manager)
        )
    }
}
