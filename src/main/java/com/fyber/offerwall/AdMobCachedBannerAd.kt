/*
 * Wraps an AdMob banner for mediation. It builds a single AdView on first use, sized from the
 * banner options, and loads it either from a plain request or from programmatic markup. The fetch
 * outcome reaches the supplied future through a listener attached just before the load is queued.
 * Showing posts a display result that wraps the same view onto the AdDisplay's event stream. Click
 * and billable-impression callbacks feed that same AdDisplay.
 */
package com.fyber.offerwall

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.sdk.ads.PMNAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.util.concurrent.ExecutorService

internal class AdMobCachedBannerAd(
    networkInstanceId: String,
    private val activity: Activity,
    private val bannerOptions: InternalBannerOptions?,
    private val screenUtils: ScreenUtils,
    private val uiExecutor: ExecutorService,
    private val adDisplay: AdDisplay
) : CachedAd2<AdMobCachedBannerAd>() {

    /**
     * Created lazily on the first getAdView call, so loading, showing and destroying all act on
     * one shared instance.
     */
    private val adView: Lazy<AdView> = lazy {
        AdView(activity).apply {
            adSize = BannerAdSizes.adSizeFor(activity, screenUtils, bannerOptions)
            adUnitId = networkInstanceId
            setBackgroundColor(Color.TRANSPARENT)

            // The layoutDirection property only exists from API 17, so older devices keep the
            // default direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutDirection = View.LAYOUT_DIRECTION_INHERIT
            }
        }
    }

    /**
     * Reports available whether or not a load has finished.
     */
    override fun isAvailable(): Boolean = true

    fun getAdView(): AdView = adView.value

    override fun show(): AdDisplay {
        Logger.debug("AdMobCachedBannerAd - onShow() called")

        val displayResult = DisplayResult(AdViewDisplay(getAdView()))
        adDisplay.displayEventStream.sendEvent(displayResult)

        return adDisplay
    }

    override fun onLoad2(ad: AdMobCachedBannerAd) {
        Logger.debug("AdMobCachedBannerAd - onLoad() triggered")

    }

    override fun onClick2() {
        Logger.debug("AdMobCachedBannerAd - onClick() triggered")
        adDisplay.clickEventStream.sendEvent(true)
    }

    override fun onClose2() {
        Logger.debug("AdMobCachedBannerAd - onClose() triggered")
    }

    override fun onShowError2(error: AdError) {
        Logger.debug("AdMobCachedBannerAd - onShowError() triggered - ${error.code} - ${error.message}.")

        // The lazy holder keeps this destroyed instance, so later getAdView calls return it rather
        // than a fresh view.
        getAdView().destroy()
    }

    override fun onFetchError2(error: AdError) {
        Logger.debug("AdMobCachedBannerAd - onFetchError() triggered - ${error.code} - ${error.message}.")
    }

    override fun onImpression2() {
        Logger.debug("AdMobCachedBannerAd - onImpression() triggered")
    }

    override fun onBillableImpression() {
        adDisplay.billableImpressionListener.set(true)
    }

    fun loadPmn(adRequestBuilder: AdRequest.Builder, pmnAd: PMNAd, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("AdMobCachedBannerAd - loadPmn() called. PMN = $pmnAd")

        // Null or empty markup completes the future at once with an INTERNAL failure, and no
        // listener or load is set up.
        if (pmnAd.markup.isNullOrEmpty()) {
            Logger.debug("AdMobCachedBannerAd - markup is null.")
            val fetchFailure = FetchFailure(RequestFailure.INTERNAL, "PMN markup is null")
            fetchResult.set(DisplayableFetchResult(fetchFailure))
        } else {
            // The listener is attached on the calling thread before the load is queued, so it is
            // in place for any callback the load produces.
            getAdView().adListener = CachedBannerAdListener(this, fetchResult)

            adRequestBuilder.setAdString(pmnAd.markup)
            // Only the loadAd call is moved onto the UI executor, because AdView work belongs on
            // the main thread.
            uiExecutor.execute {
                getAdView().loadAd(adRequestBuilder.build())
            }
        }
    }

    fun load(adRequestBuilder: AdRequest.Builder, fetchResult: SettableFuture<DisplayableFetchResult>) {
        Logger.debug("AdMobCachedBannerAd - load() called")

        getAdView().adListener = CachedBannerAdListener(this, fetchResult)

        uiExecutor.execute {
            // The request is built inside the queued task, so builder changes made after load
            // returns, but before the task runs, are still included.
            val adRequest = adRequestBuilder.build()
            getAdView().loadAd(adRequest)
        }
    }

}
