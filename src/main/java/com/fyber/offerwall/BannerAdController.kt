/*
 * Runs one banner test load for a placement and reports how it went. loadBanner destroys any
 * earlier banner, marks the controller as loading and asks the ad context to fetch. Its result
 * comes back on executor in onFetchResult, which either waits for the first display event or ends
 * the load and reports the failure. onDisplayResult keeps the shown banner and reports FILL,
 * NO_FILL or ADAPTER_ERROR. isLoading and notifyObservers are updated on each exit path so
 * observers see the state change, and destroyAndReport resets everything and can send an analytics
 * event.
 */
package com.fyber.offerwall

import android.view.ViewGroup

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

class BannerAdController(placementData: AdContext.PlacementData, adContext: AdContext) :
    AdController(placementData, adContext) {

    /**
     * Set only after a successful display and cleared by destroyAndReport; loadBanner destroys the
     * old banner but leaves this field holding it until the next display succeeds.
     */
    var banner: BannerWrapper? = null

    fun loadBanner(container: ViewGroup?) {
        // Tears down the earlier banner before a reload so it isn't left attached while the new
        // one is fetched.
        this.banner?.destroyBanner(true)

        isLoading = true
        notifyObservers()

        val options = InternalBannerOptions().apply {
            // MREC formats get the fixed MREC size and every other format gets SMART; for example,
            // a plain banner placement ends up with SMART, adaptive.
            bannerSize = when (placementData.format.isMrec()) {
                true -> BannerSize.MREC
                false -> BannerSize.SMART
            }
            isAdaptive = true
            setContainer(container)
        }

        // The fetch finishes asynchronously, so isLoading stays true until one of the callbacks
        // clears it.
        adContext.fetchBanner(placementData, options)
            .addListener(::onFetchResult, executor)
    }

    private fun onFetchResult(fetchResult: FetchResult?, t: Throwable?) {
        when {
            fetchResult != null -> {
                when {
                    fetchResult.isSuccess -> {
                        // Loading is not ended here on a successful fetch; it ends in
                        // onDisplayResult once the first display event arrives.
                        adContext.getAdDisplay(placementData)
                            .displayEventStream
                            .firstEventFuture
                            .addListener(::onDisplayResult, executor)
                    }
                    else -> {
                        isLoading = false
                        notifyObservers()
                        val fetchFailure = fetchResult.fetchFailure
                        when {
                            fetchFailure != null -> {
                                // NO_FILL is posted on the bus rather than reported as a fetch
                                // failure; other error types go to reportFetchFailure, and a
                                // missing failure detail is reported as UNKNOWN.
                                when (fetchFailure.errorType) {
                                    // Posts message 10 with the instance id on the main-thread bus
                                    RequestFailure.NO_FILL -> EventBus.eventBusMainThread.run {
                                        sendMessage(obtainMessage(10).also {
                                            it.obj = placementData.instanceId
                                        })
                                    }
                                    else -> reportFetchFailure(fetchFailure)
                                }
                            }
                            else -> reportFetchFailure(FetchFailure.UNKNOWN)
                        }
                    }
                }

            }
            // If both the result and the throwable are null, no branch runs and isLoading stays
            // true.
            t != null -> {
                isLoading = false
                notifyObservers()
                reportFetchFailure(FetchFailure.UNKNOWN)
            }
        }
    }

    private fun onDisplayResult(displayResult: DisplayResult?, t: Throwable?) {
        when {
            displayResult != null -> {
                when {
                    displayResult.isSuccess -> {
                        banner = displayResult.bannerWrapper
                        banner?.onBannerAttachedToView()
                        reportResult(TestSuiteReport.FillStatus.FILL, placementData)
                    }
                    else -> {
                        reportError(displayResult.errorMessage)
                        reportResult(TestSuiteReport.FillStatus.NO_FILL, placementData)
                    }
                }

            }
            else -> {
                // With no display result, the throwable's message is reported and the attempt is
                // counted as an adapter error rather than a no-fill.
                reportError(t!!.message)
                reportResult(TestSuiteReport.FillStatus.ADAPTER_ERROR, placementData)
            }
        }
        // Runs after every branch and ends the load that loadBanner started.
        isLoading = false
        notifyObservers()
    }

    fun destroyAndReport(destroy: Boolean) {
        banner?.let {
            it.destroyBanner(true)
            // The banner is destroyed either way; the analytics event, carrying the adapter's
            // canonical name and the instance id, is sent only when destroy is true.
            if (destroy) {
                val analyticsReporter = SdkComponents.instance.getAnalyticsReporter()
                val networkName = adContext.adapter.canonicalName
                val instanceId = placementData.instanceId
                val event = analyticsReporter.eventFactory
                    .createEvent(AnalyticsEventType.TEST_SUITE_DESTROY_FROM_NETWORK_SCREEN)
                event.data = NetworkInfo(networkName, instanceId)
                AnalyticsEvents.send(analyticsReporter.eventSender, event, "event", event, false)
            }
        }
        // Reset runs even when no banner existed, so observers always see a controller that is
        // neither ready nor loading.
        banner = null
        isReady = false
        isLoading = false
        notifyObservers()
    }

}
