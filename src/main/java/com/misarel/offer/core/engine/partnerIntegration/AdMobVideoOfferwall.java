/*
 * Wraps a Google Mobile Ads rewarded video as an offer handler. initialize calls
 * MobileAds.initialize only while the shared ADMOB_SDK_INITIALIZED property is unset. It then
 * stores the activity and placement id and starts an asynchronous load. invoke shows the loaded
 * ad. Load, show, reward and dismiss events update offerStatus and result, and are reported
 * through the callback that the latest invoke stored. rewardedAd and isVideoAdAvailable are shared
 * by all these paths. Each successful show starts loading the next ad so one can be ready for the
 * following invoke.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.misarel.content.admob.api.AdMobProperties;
import com.misarel.offer.api.OfferResult;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;

public class AdMobVideoOfferwall extends OfferHandler {

    /**
     * Used only as the log tag.
     */
    private String TAG = "AdMob-VideoAd";
    /**
     * True after a load, false after a failed load or a failed show.
     */
    private boolean isVideoAdAvailable = false;

    /**
     * Set only by showAd. Load results that arrive before the first invoke are therefore not
     * delivered, because callback() returns early when this is null.
     */
    private ServiceCallback<OfferHandler> callback;
    /**
     * The ad to show next. It is null before a load, after a failed load or a failed show, and
     * after the ad it holds is dismissed.
     */
    private RewardedAd rewardedAd;
    private AdRequest adRequest;
    private Activity activity;
    /**
     * Taken from the server offer in initialize. While it is null, loadVideoAd does nothing.
     */
    private String placementId = null;

    @Override
    public boolean isAvailable() {
        return isVideoAdAvailable;
    }

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        showAd(activity, callback);
    }

    @Override
    public void initialize(Activity activity, ServerOfferProvider offer, String userUUID, ServiceCallback<OfferHandler> callback) {
        this.activity = activity;
        // The property is set only inside the completion listener, not when initialization starts.
        if(!Sdk.conf().getProperty(AdMobProperties.ADMOB_SDK_INITIALIZED)) {
            MobileAds.initialize(
                    activity,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                            Sdk.conf().setProperty(AdMobProperties.ADMOB_SDK_INITIALIZED, true);
                        }
                    });
        }

        // One request object is built here and reused for every later load, including the reloads
        // after a show and after a failed show.
        adRequest = new AdRequest.Builder().build();
        placementId = offer.getPlacementId();
        // The load is asynchronous. The success reported just below fires before any ad has
        // loaded, so isAvailable can still be false when the listener runs.
        loadVideoAd();
        if (callback != null) callback.onSuccess(this);
    }

    /**
     * Load a video ad.
     */
    private void loadVideoAd() {
        // Both values come from initialize. Before it runs, loading returns silently without
        // reporting anything.
        if (activity == null) return;
        if (placementId == null) return;

        RewardedAd.load(activity, placementId, adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d(TAG, loadAdError.toString());
                        rewardedAd = null;
                        isVideoAdAvailable = false;
                        // Reaches a listener only if an invoke has already stored a callback.
                        callback(OfferStatus.NOT_AVAILABLE, null);
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        isVideoAdAvailable = true;
                        // The SDK's user UUID is attached so that server-side reward verification
                        // for this ad carries the same user id.
                        ServerSideVerificationOptions options =
                                new ServerSideVerificationOptions.Builder()
                                        .setUserId(Sdk.conf().getProperty(SdkProperties.USER_UUID))
                                        .build();
                        rewardedAd.setServerSideVerificationOptions(options);
                        // Full-screen callbacks are attached per ad, so every freshly loaded ad
                        // gets its own set.
                        setAdCallbacks();
                        Log.d(TAG, "Ad was loaded.");
                        if (callback != null) {
                            callback(OfferStatus.AVAILABLE, null);
                        }
                    }
                });
    }

    /**
     * Show the ad if one is loaded.
     */
    private void showAd(Activity activity, ServiceCallback<OfferHandler> callback) {
        // Stored even when no ad is ready, so later load, show and dismiss events report to this
        // caller.
        this.callback = callback;
        if (rewardedAd != null) {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    // The reward is reported as both the COMPLETED status and a completed
                    // OfferResult.
                    callback(OfferStatus.COMPLETED, new OfferResult(OfferResult.Status.COMPLETED, true) );
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Sets the callbacks for the full-screen content events of the loaded ad.
     */
    private void setAdCallbacks() {
        // Kept so that the dismiss handler compares against this ad rather than whatever
        // rewardedAd holds later.
        final RewardedAd ad = rewardedAd;
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        // Called when a click is recorded for an ad.
                        Log.d(TAG, "Ad was clicked.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d(TAG, "Ad dismissed fullscreen content.");
                        // A rewarded ad is shown only once, so the reference is dropped after
                        // dismissal, unless a newer ad has already been loaded.
                        if (rewardedAd == ad) rewardedAd = null;
                        // Reported whether or not a reward was earned.
                        callback(OfferStatus.CONTENT_DISMISSED, null);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        Log.e(TAG, "Ad failed to show fullscreen content.");
                        // No status is reported here. The ad is dropped and the next one is
                        // loaded.
                        rewardedAd = null;
                        isVideoAdAvailable = false;
                        // A new load may set the flag back to true when it succeeds.
                        loadVideoAd();
                    }

                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d(TAG, "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        Log.d(TAG, "Ad showed fullscreen content.");
                        // Loading the next ad starts while this one is on screen. That load
                        // replaces rewardedAd when it finishes, which is why the dismiss handler
                        // compares references before clearing.
                        loadVideoAd();
                        callback(OfferStatus.STARTED, null);
                    }
                });
    }

    /**
     * Every report goes through here. It calls onProgress and then onSuccess on the stored
     * callback. A null status or result keeps the previous value. For a watched ad, STARTED is
     * reported when the ad is shown, COMPLETED when the reward is earned and CONTENT_DISMISSED
     * when it is closed.
     */
    private void callback(OfferStatus status, OfferResult offerResult) {
        if (callback == null) return;
        if (status != null) offerStatus = status;
        if (offerResult != null) result = offerResult;
        callback.onProgress(this);
        callback.onSuccess(this);
    }
}
