/*
 * Handles the load callbacks of a Meta Audience Network banner and completes the given
 * SettableFuture. A successful load sets a DisplayableFetchResult that wraps the banner. An error
 * destroys the Meta ad and sets a result that wraps a FetchFailure mapped from the error. Clicks
 * go to the ad model's click event stream, and impressions are only logged.
 */
package com.fyber.offerwall

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class MetaBannerAdListener(
        val bannerAd: MetaBannerAd,
        val fetchResult: SettableFuture<DisplayableFetchResult>
) : AdListener {
    override fun onAdLoaded(ad: Ad) {
        Logger.debug("MetaCachedBannerAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(bannerAd))
    }

    override fun onError(ad: Ad, adError: AdError) {
        Logger.debug("MetaCachedBannerAd - onError() triggered - ${adError.errorCode} - ${adError.errorMessage}.")
        // The failed ad is destroyed before the future completes, because the failure result
        // carries no banner that could display it.
        bannerAd.ad.destroy()
        // MetaErrorMapper converts the Meta error into a RequestFailure category, and the raw
        // message is kept as the failure text.
        val failure: RequestFailure = MetaErrorMapper.map(adError)
        val result = FetchFailure(failure, adError.errorMessage)
        fetchResult.set(DisplayableFetchResult(result))
    }

    override fun onAdClicked(ad: Ad) {
        Logger.debug("MetaCachedBannerAd - onClick() triggered")
        // Sending true on the click stream lets subscribers to the ad model react to the click.
        bannerAd.adModel.clickEventStream.sendEvent(true)
    }

    override fun onLoggingImpression(ad: Ad) {
        Logger.debug("MetaCachedBannerAd - onImpression() triggered")
    }
}
