/*
 * Connects the Ogury ad SDK to the mediation layer. It checks and stores the asset key at init,
 * sets consent and child privacy, starts the SDK, and loads interstitial, rewarded and banner ads.
 * onStart builds the Ogury configuration from the assetKey that onInit stored, so onInit has to
 * run first. Each fetch returns a SettableFuture that either fails at once for bad input or goes
 * to a per-type listener together with a new cached ad wrapper. The shared testModeEnabled flag
 * decides at fetch time whether ad unit ids get a "_test" suffix.
 */
package com.fyber.offerwall

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import com.ogury.cm.OguryChoiceManagerExternal
import com.ogury.ed.OguryBannerAdSize
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration
import java.util.EnumSet
import java.util.concurrent.atomic.AtomicBoolean

class OguryNetworkAdapter : NetworkAdapter() {

    /**
     * Set by onInit from the "asset_key" configuration value, and read by onStart and
     * getCredentialsInfo. It stays null until onInit runs.
     */
    var assetKey: String? = null
    /**
     * Atomic so that a value written by setTestMode is seen by fetches on other threads. Every
     * ad-type branch of performNetworkFetch reads it separately.
     */
    val testModeEnabled = AtomicBoolean(false)

    @Throws(AdapterException::class)
    override fun onInit() {
        assetKey = getConfiguration().getValue("asset_key")

        // Both a missing and an empty key end init with NOT_CONFIGURED, so a blank key shows up
        // here and not when Ogury starts.
        if (assetKey.isNullOrEmpty()) {
            throw AdapterException(
                AdapterErrorCode.NOT_CONFIGURED,
                "Ogury's asset key is not present."
            )
        }
    }

    override fun getPermissions(): List<String> {
        return listOf(
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
        )
    }

    override fun getActivities(): List<String> {
        return listOf(
            "io.presage.interstitial.ui.InterstitialActivity",
            "io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity",
            "io.presage.interstitial.ui.InterstitialAndroid8RotableActivity",
            "io.presage.mraid.browser.ShortcutActivity",
            "io.presage.mraid.browser.Android8AndLaterShortcutActivity",
        )
    }

    override fun getMinimumSupportedVersion(): String = "5.2.0"

    override fun getIconResource(): Int = R.drawable.fb_ic_network_ogury

    override fun getMarketingVersion(): String = Ogury.getSdkVersion().toString()

    /**
     * Checks the configuration entry directly instead of the assetKey field, which only onInit
     * fills.
     */
    override fun areCredentialsAvailable(): Boolean = !isConfigEmpty("asset_key")

    /**
     * 1 maps to TRUE, 0 to FALSE, and any other code, such as -1, to UNDEFINED. Ogury is only
     * called when the chosen constant's value is non-null, so a null value leaves Ogury's consent
     * unchanged.
     */
    override fun setGdprConsent(consentStatus: Int) {
        (when (consentStatus) {
            1 -> ConsentStatus2.TRUE
            0 -> ConsentStatus2.FALSE
            else -> ConsentStatus2.UNDEFINED
        }).value?.let {
            OguryChoiceManagerExternal.setConsent(it, "CUSTOM")
        }
    }

    override fun onStart() {
        val configuration = OguryConfiguration.Builder(
            contextReference.applicationContext,
            assetKey
        )
            .putMonitoringInfo("fyber_fairbid_mediation_version", "3.41.2")
            .build()

        // A disabled advertising id alone is enough to treat traffic as child-directed.
        val childDirected = isAdvertisingIdDisabled || UserInfo.isChild()
        Logger.debug("OguryAdapter - setting COPPA flag with the value of $childDirected")

        // The COPPA flag is passed to Ogury as a child privacy level
        Ogury.applyChildPrivacy(if (childDirected) {
            2
        } else {
            1
        })
        Ogury.start(configuration)
    }

    override fun getNetwork(): Network = Network.OGURY

    override fun getInstanceNameResource(): Int = R.string.fb_ts_network_instance_ad_unit_id

    /**
     * Muting is not forwarded to Ogury, so this call has no effect.
     */
    override fun muteAdsOnStart(muted: Boolean) {}

    override fun getAllAdTypeCapabilities(): EnumSet<AdType> = EnumSet.of(
        AdType.INTERSTITIAL,
        AdType.REWARDED,
        AdType.BANNER,
    )

    /**
     * The only disabled reason checked below is the Ogury SDK class missing from the classpath.
     */
    override fun isOnBoard(): Boolean = getAdapterDisabledReason() == null

    override fun getAdapterDisabledReason(): AdapterDisabledReason? = when {
        !Utils.classExists("com.ogury.sdk.Ogury") -> {
            Logger.error(
                "OguryAdapter - $canonicalName not 'on board': class " +
                        "com.ogury.sdk.Ogury not found in the class path. Make sure you've " +
                        "declared the Ogury dependency."
            )
            AdapterDisabledReason.SDK_NOT_INTEGRATED
        }
        else -> null
    }

    override fun getCredentialsInfo(): List<String> {
        return listOf("Asset key: $assetKey")
    }

    /**
     * A missing context, an empty instance id or an unsupported ad type completes the future at
     * once. For supported types, the future goes with a new cached ad wrapper to a type-specific
     * listener before load starts, so the listener callbacks decide when it completes.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val fetchResult = SettableFuture.create<DisplayableFetchResult>()

        val context = contextReference.applicationContext
        // No Ogury ad can be built without an application context, so the fetch fails as INTERNAL.
        if (context == null) {
            fetchResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "No Activity"
                    )
                )
            )
            return fetchResult
        }

        // An empty instance id leaves no ad unit to load, so the fetch fails as a configuration
        // error.
        if (fetchOptions.networkInstanceId.isEmpty()) {
            fetchResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.CONFIGURATION_ERROR,
                        "There's no ${R.string.fb_ts_network_instance_ad_unit_id} " +
                                "defined for this request"
                    )
                )
            )
            return fetchResult
        }

        when (fetchOptions.adType) {
            AdType.INTERSTITIAL -> {
                // With test mode on, an id of "abc" becomes "abc_test". The rewarded and banner
                // branches repeat this rule.
                val networkInstanceId = if (testModeEnabled.get()) {
                    fetchOptions.networkInstanceId + "_test"
                } else {
                    fetchOptions.networkInstanceId
                }
                val adDisplay = AdDisplay.newBuilder().build()
                val id = CachedInterstitialAd(networkInstanceId, contextReference, adDisplay)
                Logger.debug("OguryCachedInterstitialAd - load() called")
                // The listener is attached before load so it is in place for the load callbacks.
                id.ad.value.setListener(CachedInterstitialListener(fetchResult, id))
                id.ad.value.load()
            }

            AdType.REWARDED -> {
                val networkInstanceId = if (testModeEnabled.get()) {
                    fetchOptions.networkInstanceId + "_test"
                } else {
                    fetchOptions.networkInstanceId
                }
                val adDisplay = AdDisplay.newBuilder().build()
                val rv = CachedRewardedAd(networkInstanceId, contextReference, adDisplay)
                Logger.debug("OguryCachedRewardedAd - load() called")
                rv.ad.value.setListener(OguryRewardedListener(fetchResult, rv))
                rv.ad.value.load()
            }

            AdType.BANNER -> {
                val networkInstanceId = if (testModeEnabled.get()) {
                    fetchOptions.networkInstanceId + "_test"
                } else {
                    fetchOptions.networkInstanceId
                }
                val adDisplay = AdDisplay.newBuilder().build()
                val banner = CachedBannerAd2(networkInstanceId, contextReference, adDisplay)
                Logger.debug("OguryCachedBannerAd - load() called")
                // The ad unit, listener and fixed 320x50 size are all set before loadAd starts the
                // request.
                banner.ad.value.setAdUnit(banner.adUnitId)
                banner.ad.value.setListener(CachedBannerListener(fetchResult, banner))
                banner.ad.value.setAdSize(OguryBannerAdSize.SMALL_BANNER_320x50)
                banner.ad.value.loadAd()
            }

            else -> fetchResult.set(
                DisplayableFetchResult(
                    FetchFailure(
                        RequestFailure.INTERNAL,
                        "Ad type ${fetchOptions.adType} is not supported"
                    )
                )
            )
        }

        return fetchResult
    }

    override fun getTestModeInfo(): Pair<String, Boolean> {
        return Pair("Appending _test to Ad Unit IDs", testModeEnabled.get())
    }

    override fun setTestMode(testMode: Boolean) {
        // The previous value from getAndSet is discarded. Only fetches started after this call use
        // the new suffix rule.
        testModeEnabled.getAndSet(testMode)
    }

    override fun hasTestMode(): Boolean = true
}
