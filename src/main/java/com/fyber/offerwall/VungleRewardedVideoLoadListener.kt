/*
 * Settles a pending fetch future from Vungle's load callbacks for a rewarded video. On success,
 * the cached ad object itself becomes the fetch result. On error, the future gets a fetch failure
 * whose reason comes from VungleErrorMapper and whose text is the exception message.
 */
package com.fyber.offerwall

import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.error.VungleException

internal class VungleRewardedVideoLoadListener(
    private val rewardedVideoAd: VungleCachedRewardedVideoAd,
    private val fetchResult: SettableFuture<DisplayableFetchResult>
) : LoadAdCallback {

    override fun onAdLoad(id: String) {
        Logger.debug("VungleCachedRewardedVideoAd - onLoad() triggered")
        fetchResult.set(DisplayableFetchResult(rewardedVideoAd))
    }

    override fun onError(id: String, exception: VungleException) {
        Logger.debug(
            "VungleCachedRewardedVideoAd - onFetchError() triggered" +
                " - id: $id - message: ${exception.localizedMessage}."
        )
        // The nullable exception message is passed through as is, and the id is only logged.
        val fetchFailure = FetchFailure(
            VungleErrorMapper.map(exception),
            exception.message
        )

        fetchResult.set(DisplayableFetchResult(fetchFailure))
    }
}
