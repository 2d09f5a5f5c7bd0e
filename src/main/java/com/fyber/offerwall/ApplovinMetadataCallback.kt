/*
 * Delivers the result of a metadata lookup to the interstitial ad's display. An error or a report
 * is wrapped in a Result and set on reportAdMetadataListener, so either callback settles that
 * listener.
 */
package com.fyber.offerwall

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.internal.Logger

internal class ApplovinMetadataCallback(
    private val interstitialCachedAd: ApplovinInterstitialCachedAd
) : MetadataStore.MetadataCallback {
    override fun onError(error: MissingMetadataException) {
        Logger.debug("ApplovinInterstitialCachedAd - $error")
        interstitialCachedAd.adDisplay.reportAdMetadataListener.set(
            Result.failure(error)
        )
    }

    override fun onSuccess(adMetadata: MetadataReport) {
        interstitialCachedAd.adDisplay.reportAdMetadataListener.set(
            Result.success(adMetadata)
        )
    }
}
