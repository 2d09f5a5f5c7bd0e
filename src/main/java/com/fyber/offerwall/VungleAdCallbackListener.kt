/*
 * Of all PlayAdCallback events, only onAdClick has an effect. Ends, starts, views, rewards, errors
 * and creative ids are ignored, and the ad id is never read.
 */
package com.fyber.offerwall

import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

/**
 * Forwards ad clicks to the cached banner ad.
 */
internal class VungleAdCallbackListener(private val cachedBannerAd: CachedBannerAd) : PlayAdCallback {

    override fun onAdEnd(id: String, completed: Boolean, isCtaClicked: Boolean) {}

    override fun onAdEnd(id: String) {}

    /**
     * Accepts a null id because the click is routed without it.
     */
    override fun onAdClick(id: String?) {
        cachedBannerAd.onClick()
    }

    override fun onAdLeftApplication(id: String) {}

    override fun onAdRewarded(id: String) {}

    override fun onAdStart(id: String) {}

    override fun onAdViewed(id: String) {}

    override fun onError(id: String, exception: VungleException) {}

    override fun creativeId(creativeId: String?) {}
}
