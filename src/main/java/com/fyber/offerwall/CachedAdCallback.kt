/*
 * Forwards each full-screen callback from a Google Mobile Ads interstitial to the matching method
 * on the wrapped CachedAd2, so that object learns of clicks, dismissal, show failure (with the
 * AdError passed on unchanged), impressions and display.
 */
package com.fyber.offerwall

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd

class CachedAdCallback(val cachedAd: CachedAd2<InterstitialAd>) : FullScreenContentCallback() {

    override fun onAdClicked() = cachedAd.clicked()

    override fun onAdDismissedFullScreenContent() = cachedAd.dismissed()

    override fun onAdFailedToShowFullScreenContent(adError: AdError) = cachedAd.failed(adError)

    override fun onAdImpression() = cachedAd.impression()

    override fun onAdShowedFullScreenContent() = cachedAd.showed()
}
