/*
 * Wraps one Chartboost rewarded ad and turns its SDK callbacks into results on a fetch future and
 * on the listeners and event streams of one AdDisplay. A load callback stores the Rewarded object
 * in d and completes e with a result wrapping this object, while a load error completes e with the
 * error's a field instead. After show(), an impression sends SUCCESS and then asks for ad metadata
 * asynchronously, a reward sets the reward listener to true, and close settles the reward listener
 * before signalling close. The stored Rewarded in d is the state that isAvailable and show()
 * share.
 */
package com.fyber.offerwall

import com.chartboost.sdk.ads.Rewarded
import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataProvider
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.adtransparency.interceptors.chartboost.ChartboostInterceptor
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class ChartboostRewardedCachedAd(
    val location: String,
    metadataProvider: ChartboostInterceptor,
    val adDisplay: AdDisplay
) : ch {
    val metadataProvider: MetadataProvider = metadataProvider

    /**
     * Completed by whichever load callback arrives, with either this cached ad or the load error's
     * value.
     */
    val e = SettableFuture.create<DisplayableFetchResult>()

    /**
     * Null until a load callback stores the ad; isAvailable and show() both read it.
     */
    var d: Rewarded? = null

    override val isAvailable: Boolean
        get() {
            // Copied to a local so the null check and the isCached() call use the same reference
            // even if d is reassigned.
            val rewarded = d
            return rewarded != null && rewarded.isCached()
        }

    override fun a(o: Any) {
        // Throws ClassCastException if the argument is anything other than a Rewarded.
        val rewarded = o as Rewarded
        Logger.debug("ChartboostRewardedCachedAd - onLoad() called")
        d = rewarded
        e.set(DisplayableFetchResult(this))
    }

    override fun b(error: lj) {
        val loadError = error as q4
        Logger.debug("ChartboostRewardedCachedAd - onLoadError() called")
        e.set(DisplayableFetchResult(loadError.a))
    }

    /**
     * A display failure goes to the display event stream, and e is left as it is.
     */
    override fun a(error: lj) {
        val displayFailure = error as p4
        Logger.debug("ChartboostRewardedCachedAd - onShowError() called")
        adDisplay.displayEventStream.sendEvent(DisplayResult(displayFailure.a))
    }

    override fun onImpression() {
        Logger.debug("ChartboostRewardedCachedAd - onImpression() called")
        adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS)
        // The metadata outcome, success or MissingMetadataException, is always set on
        // reportAdMetadataListener, so anything waiting on it completes either way.
        metadataProvider.getMetadataForInstance(Constants.AdType.REWARDED, location, object : MetadataStore.MetadataCallback {
            override fun onSuccess(adMetadata: MetadataReport) {
                adDisplay.reportAdMetadataListener.set(Result.success(adMetadata))
            }

            override fun onError(error: MissingMetadataException) {
                Logger.debug("ChartboostRewardedCachedAd - $error")
                adDisplay.reportAdMetadataListener.set(Result.failure(error))
            }
        })
    }


    override fun onReward() {
        Logger.debug("ChartboostRewardedCachedAd - onCompletion() called")
        adDisplay.rewardListener.set(true)
    }

    override fun onClick() {
        Logger.debug("ChartboostRewardedCachedAd - onClick() called")
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onClose() {
        Logger.debug("ChartboostRewardedCachedAd - onClose() called")
        // When close arrives with no earlier reward callback, the reward listener is set to false
        // so it does not stay pending; an earlier true from onReward is kept.
        if (!adDisplay.rewardListener.isDone()) {
            adDisplay.rewardListener.set(false)
        }
        adDisplay.closeListener.set(true)
    }

    override fun show(): AdDisplay {
        Logger.debug("ChartboostRewardedCachedAd - show() called")
        val rewarded = d
        // When not ready, NOT_READY is sent instead and the same adDisplay is still returned, so
        // callers always get a display to observe.
        if (isAvailable && rewarded != null) {
            rewarded.show()
        } else {
            Logger.error("ChartboostInterstitialCachedAd - Rewarded was not loaded")
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY)
        }
        return adDisplay
    }
}
