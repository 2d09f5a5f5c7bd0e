/*
 * Routes Chartboost rewarded-ad callbacks into a ChartboostRewardedCachedAd. Load outcomes
 * complete the cached ad's result holder e, with the cached ad itself on success or a mapped error
 * on failure. Show errors become failed events on the display stream. Successful shows, positive
 * rewards, clicks and dismissals each call the cached ad's matching hook, and two callbacks are
 * ignored.
 */
package com.fyber.offerwall

import com.chartboost.sdk.ads.Rewarded
import com.chartboost.sdk.callbacks.RewardedCallback
import com.chartboost.sdk.events.CacheError
import com.chartboost.sdk.events.CacheEvent
import com.chartboost.sdk.events.ClickError
import com.chartboost.sdk.events.ClickEvent
import com.chartboost.sdk.events.DismissEvent
import com.chartboost.sdk.events.ImpressionEvent
import com.chartboost.sdk.events.RewardEvent
import com.chartboost.sdk.events.ShowError
import com.chartboost.sdk.events.ShowEvent
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult

class ChartboostRewardedListener(val cachedAd: ChartboostRewardedCachedAd) :
    RewardedCallback {

    override fun onAdLoaded(cacheEvent: CacheEvent, cacheError: CacheError?) {
        if (cacheError != null) {
            // The Chartboost cache error is mapped to a fetch error, so whoever waits on e gets a
            // failure instead of waiting on.
            val loadError = ChartboostErrorMapper.map(cacheError)
            Logger.debug("ChartboostRewardedCachedAd - onLoadError() called")
            cachedAd.e.set(DisplayableFetchResult(loadError.error))
        } else {
            // The cast assumes the cached ad is Rewarded. The ad is stored before the result is
            // set, so readers of the result find d filled.
            val rewarded = cacheEvent.ad as Rewarded
            Logger.debug("ChartboostRewardedCachedAd - onLoad() called")
            cachedAd.d = rewarded
            cachedAd.e.set(DisplayableFetchResult(cachedAd))
        }
    }

    override fun onRewardEarned(rewardEvent: RewardEvent) {
        // Rewards of zero or less are dropped, so onReward fires only for positive amounts.
        if (rewardEvent.reward > 0) {
            cachedAd.onReward()
        }
    }

    override fun onAdShown(showEvent: ShowEvent, showError: ShowError?) {
        if (showError != null) {
            // A show error is sent to the display stream as a failed DisplayResult; without an
            // error the show counts as an impression.
            val error = ChartboostErrorMapper.map(showError)
            val displayFailure = DisplayError(error)
            Logger.debug("ChartboostRewardedCachedAd - onShowError() called")
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult(displayFailure.error))
        } else {
            cachedAd.onImpression()
        }
    }

    override fun onAdClicked(clickEvent: ClickEvent, clickError: ClickError?) {
        // Runs even when clickError is non-null, so a failed click is still passed on as a click.
        cachedAd.onClick()
    }

    override fun onAdDismiss(dismissEvent: DismissEvent) {
        cachedAd.onClose()
    }

    /**
     * Left empty because impressions are already recorded from onAdShown.
     */
    override fun onImpressionRecorded(impressionEvent: ImpressionEvent) {}

    override fun onAdRequestedToShow(showEvent: ShowEvent) {}
}
