/*
 * Specialises the shared APS fetch flow for bid ads by passing APS_AD_FORMAT_BID to the base
 * fetcher and supplying the ad factory below.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.ContextReference
import java.util.concurrent.ExecutorService

internal class ApsBidFetcher(
    fetchResultFuture: SettableFuture<*>,
    uiThreadExecutorService: ExecutorService,
    contextReference: ContextReference,
    apsApiWrapper: ApsApiWrapper,
    decodePricePoint: DecodePricePoint
) : ApsBaseFetcher(
    fetchResultFuture = fetchResultFuture,
    uiThreadExecutorService = uiThreadExecutorService,
    contextReference = contextReference,
    apsApiWrapper = apsApiWrapper,
    decodePricePoint = decodePricePoint,
    apsAdFormat = APS_AD_FORMAT_BID
) {
    /**
     * Combines the given revenue and bid info with the inherited instanceReference, vendor, price
     * and impressionReporter, and gives each ad a new AdDisplay.
     */
    override fun createApsAd(
        revenue: Double, bidInfo: String
    ) = ApsBidAd(
        revenue, bidInfo, instanceReference, vendor, price, impressionReporter,
        AdDisplayBuilder.newAdDisplay("newBuilder().build()")
    )
}
