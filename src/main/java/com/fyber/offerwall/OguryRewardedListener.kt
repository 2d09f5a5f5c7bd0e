/*
 * Ogury opt-in video listener that reuses the base listener's fetch and display handling. It marks
 * the cached ad's display as rewarded when Ogury reports a reward.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.ogury.ed.OguryOptinVideoAdListener
import com.ogury.ed.OguryReward

class OguryRewardedListener(fetchResult: SettableFuture<DisplayableFetchResult>, cachedRewardedAd: CachedRewardedAd) :
    OguryBaseListener<CachedRewardedAd>(fetchResult, cachedRewardedAd), OguryOptinVideoAdListener {
    override fun onAdRewarded(reward: OguryReward?) {
        // A null reward is ignored. The reward's name and value are only logged, and only the
        // boolean reward flag is set.
        if (reward != null) {
            Logger.debug(
                "OguryAdapter - onAdRewarded - Currency " + reward.name + " with value " + reward.value
            )
            cachedAd.adDisplay.rewardListener.set(true)
        }
    }
}
