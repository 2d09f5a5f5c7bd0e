/*
 * Connects the Verve HyBid SDK to mediation. It reports whether the SDK class is present and the
 * OS is supported, reads two credentials from configuration in onInit, starts HyBid asynchronously
 * in onStart, and routes fetches by ad type to Verve fetch helpers. The credential fields are only
 * filled by onInit, so it has to run before onStart and fetches. Start always ends through
 * adapterStarted, either with an exception or with HyBid's success flag.
 */
package com.fyber.offerwall

import android.app.Application
import android.os.Build
import androidx.annotation.StringRes
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.internal.Constants.AdType
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.user.UserInfo
import java.util.EnumSet
import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.vpaid.enums.AudioState

/**
 * Verve Network Adapter.
 */
internal class VerveAdapter : NetworkAdapter(), ProgrammaticNetworkAdapter {

    /**
     * Reference to the credentials needed to initialize the network.
     */
    private var appToken: String? = null
    /**
     * Set in onInit together with appToken; if either one is non-empty, the adapter counts as
     * configured.
     */
    private var bidderAppId: String? = null

    /**
     * The adapter is on board exactly when adapterDisabledReason yields null, so both the
     * class-path check and the OS check must pass.
     */
    override fun isOnBoard() = adapterDisabledReason == null

    override val adapterDisabledReason: AdapterDisabledReason?
        get() = when {
            // The class check runs first, so a missing SDK reports SDK_NOT_INTEGRATED even on an
            // unsupported OS; each call of the getter logs again while the class is absent.
            !reflectionUtils._classExists(HYBID_CLASS_NAME) -> {
                Logger.debug(
                    "VerveAdapter - %s not 'on board': class %s not found in the class path. " +
                        "Make sure you've declared the Verve dependency correctly.",
                    marketingName,
                    HYBID_CLASS_NAME
                )
                AdapterDisabledReason.SDK_NOT_INTEGRATED
            }

            !osChecker.isSupported() -> AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET
            else -> null
        }

    override val permissions = listOf<String>()

    /**
     * No test device id is offered; only the flag last passed to setTestMode is reported.
     */
    override val testModeInfo: Pair<String?, Boolean>
        get() = (null as String?) to testMode

    override val network = Network.VERVE

    /**
     * Looked up reflectively from HyBid's HYBID_VERSION field, with "not found" passed as the
     * default.
     */
    override val marketingVersion: String
        get() = reflectionUtils._getValueWithoutInlining(
            HYBID_CLASS_NAME, "HYBID_VERSION", "not found"
        )

    override val minimumSupportedVersion = "2.15.0"

    override val iconResource = R.drawable.fb_ic_network_verve

    @get:StringRes
    override val instanceNameResource = R.string.fb_ts_network_instance_zone_id

    override val allAdTypeCapabilities: EnumSet<AdType>
        get() = EnumSet.of(
            AdType.INTERSTITIAL, AdType.REWARDED, AdType.BANNER
        )

    override val allProgrammaticAdTypeCapabilities
        get() = allAdTypeCapabilities

    override val isAdapterStartAsync = true

    override val hasTestMode = true

    override val activities = listOf(
        "net.pubnative.lite.sdk.interstitial.activity.MraidInterstitialActivity",
        "net.pubnative.lite.sdk.interstitial.activity.VastInterstitialActivity",
        "net.pubnative.lite.sdk.rewarded.activity.VastRewardedActivity",
    )

    /**
     * For example, appToken null and bidderAppId "x" still count as available, and HyBid is then
     * initialized with "x".
     */
    override fun areCredentialsAvailable() = !appToken.isNullOrEmpty() || !bidderAppId.isNullOrEmpty()

    /**
     * Read directly from configuration, not from the fields; a missing app token prints as "null"
     * through the string template, and a missing bidder id prints as empty.
     */
    override val credentialsInfo
        get() = mutableListOf(
            "App auth token: ${configuration?.getValue(APP_TOKEN)}",
            "Bidder app id: ${configuration?.getValue(BIDDER_APP_ID) ?: ""}"
        )

    override fun getProgrammaticSessionInfo(
        network: NetworkModel,
        mediationRequest: MediationRequest
    ): ProgrammaticSessionInfo {
        // Pairs the network model's name and the bidder app id with the signal data HyBid produces
        // for custom requests.
        val sessionData = HyBid.getCustomRequestSignalData()
        return ProgrammaticSessionInfo(network.name, bidderAppId, sessionData)
    }

    override fun onInit() {
        appToken = configuration?.getValue(APP_TOKEN)
        bidderAppId = configuration?.getValue(BIDDER_APP_ID)

        // If both values are null or empty, for example app_token "" and no bidder_app_id,
        // NOT_CONFIGURED is thrown.
        if (!areCredentialsAvailable()) {
            throw AdapterException(
                AdapterErrorCode.NOT_CONFIGURED,
                "Verve's credentials '$APP_TOKEN' and '$BIDDER_APP_ID' keys are missing " +
                    "or contain empty values. Verve adapter will not start."
            )
        }
    }

    override fun onStart() {
        val appContext = contextReference.applicationContext
        // Context problems complete adapterStarted exceptionally and return instead of throwing,
        // so the failure reaches whatever waits on the start future.
        if (appContext == null) {
            adapterStarted.setException(
                AdapterException(
                    AdapterErrorCode.UNKNOWN,
                    "Application Context is null. This should never happen ™. " +
                        "Verve adapter will not start."
                )
            )
            return
        }

        if (appContext !is Application) {
            adapterStarted.setException(
                AdapterException(
                    AdapterErrorCode.UNKNOWN,
                    "Application Context is not of type 'Application'. It's '${appContext.javaClass}' " +
                        "instead. This should never happen ™. Verve adapter will not start."
                )
            )
            return
        }

        // Repeats the onInit check, so a start without usable credentials throws directly instead
        // of completing adapterStarted.
        if (!areCredentialsAvailable()) {
            throw AdapterException(
                AdapterErrorCode.NOT_CONFIGURED,
                "Verve's credentials '$APP_TOKEN' and '$BIDDER_APP_ID' keys are missing " +
                    "or contain empty values. Verve adapter will not start."
            )
        }

        // COPPA is set before initialize, so the child flag is in place when HyBid starts.
        val isChild = UserInfo.isChild()
        Logger.debug("VerveAdapter - setting COPPA flag with the value of $isChild")
        HyBid.setCoppaEnabled(isChild)

        // the app token is preferred; the bidder app id is the fallback
        val appTokenToUseForInit = appToken?.takeIf { it.isNotEmpty() } ?: bidderAppId
        // For example, appToken "" and bidderAppId "b1" initializes with "b1", while appToken "a1"
        // takes precedence. The start completes only when the listener calls back.
        HyBid.initialize(appTokenToUseForInit, appContext, HyBid.InitialisationListener { success ->
            onInitFinished(this, success)
        })
    }

    /**
     * A missing context or an empty zone id returns a future that has already failed; otherwise
     * the result is the future supplied by the helper for the ad type.
     */
    override fun performNetworkFetch(fetchOptions: FetchOptions): SettableFuture<DisplayableFetchResult> {
        val appContext = contextReference.applicationContext

        if (appContext == null) {
            return SettableFuture.create<DisplayableFetchResult>().apply {
                set(
                    DisplayableFetchResult(
                        FetchFailure(
                            RequestFailure.INTERNAL, "Something is wrong with FairBid: No application context found"
                        )
                    )
                )
            }
        }

        val zoneId = fetchOptions.networkInstanceId
        // The zone id is the network instance id from the fetch options; an empty one fails as
        // CONFIGURATION_ERROR before any HyBid object is built.
        if (zoneId.isEmpty()) {
            return SettableFuture.create<DisplayableFetchResult>().apply {
                set(DisplayableFetchResult(FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Zone ID not found")))
            }
        }

        // For interstitial and rewarded ads, a pmnAd means its markup goes to prepareAd; without
        // one, a load by zone id and app token is started instead.
        return when (fetchOptions.adType) {
            AdType.INTERSTITIAL -> {
                // check if we have PMN data
                fetchOptions.pmnAd?.let { pmnAd ->
                    VervePmnInterstitialFetch(hyBidWrapper, appContext, zoneId).run {
                        interstitialAd.setMediationVendor("f")
                        interstitialAd.prepareAd(pmnAd.markup)

                        (fetchResultFuture ?: run { null })
                    }
                } ?: VerveInterstitialFetch(hyBidWrapper, appContext, zoneId, appToken).run {
                    // Only this load path marks the ad as mediated; the pmnAd path sets the vendor
                    // alone.
                    interstitialAd.setMediation(true)
                    interstitialAd.setMediationVendor("f")
                    interstitialAd.load()
                    fetchResultFuture
                }
            }

            AdType.REWARDED -> {
                // check if we have PMN data
                fetchOptions.pmnAd?.let { pmnAd ->
                    VervePmnRewardedFetch(
                        hyBidWrapper, appContext, zoneId, AdDisplayBuilder.newAdDisplay("newBuilder().build()")
                    ).run {
                        rewardedAd.setMediationVendor("f")
                        rewardedAd.prepareAd(pmnAd.markup)
                        (fetchResultFuture ?: null)
                    }
                } ?: VerveRewardedLoadFetch(
                    hyBidWrapper, appContext, zoneId, appToken, AdDisplayBuilder.newAdDisplay("newBuilder().build()")
                ).run {
                    rewardedAd.setMediation(true)
                    rewardedAd.setMediationVendor("f")
                    rewardedAd.load()
                    fetchResultFuture
                }
            }

            // Banners hand the whole fetch to VerveBannerFetch, which also gets the UI-thread
            // executor.
            AdType.BANNER -> VerveBannerFetch(hyBidWrapper, appContext, zoneId, appToken, uiThreadExecutorService).fetch(fetchOptions)

            else -> SettableFuture.create<DisplayableFetchResult>().apply {
                set(DisplayableFetchResult(FetchFailure(RequestFailure.INTERNAL, "Unknown Ad Type")))
            }
        }
    }

    override fun setGdprConsent(consent: Int) {
        // Verve Adapter will NOT set GDPR consent status
    }

    /**
     * true maps to MUTED and false maps to ON.
     */
    override fun muteAdsOnStart(muted: Boolean) {
        HyBid.setVideoAudioStatus(
            if (muted) {
                AudioState.MUTED
            } else {
                AudioState.ON
            }
        )
    }

    /**
     * Kept so testModeInfo can report it; the same value is also passed to HyBid.
     */
    private var testMode = false

    override fun setTestMode(isTestModeEnabled: Boolean) {
        testMode = isTestModeEnabled
        HyBid.setTestMode(isTestModeEnabled)
    }

    companion object {
        private const val HYBID_CLASS_NAME = "net.pubnative.lite.sdk.HyBid"
        private const val APP_TOKEN = "app_token"
        private const val BIDDER_APP_ID = "bidder_app_id"

        /**
         * Runs from HyBid's init listener and completes adapterStarted with the success flag, so a
         * failed init still completes the future, with false.
         */
        private fun onInitFinished(adapter: VerveAdapter, success: Boolean) {
            Logger.debug("Verve Adapter - ${"Verve finished initialization with success = $success"}")
            with(adapter) {
                adapterStarted.set(success)
            }
        }
    }

    /**
     * Built with the KITKAT version code; its isSupported result decides
     * MINIMUM_OS_REQUIREMENTS_NOT_MET.
     */
    private val osChecker = OsVersionCheck(Build.VERSION_CODES.KITKAT)
    private val reflectionUtils = Utils()
    private val hyBidWrapper = HyBidWrapper()
}
