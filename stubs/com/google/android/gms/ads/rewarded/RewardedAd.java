/* Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only the members the rewarded video offer calls. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** An ad unit id loads one ad; a shown ad plays to its end, rewards one item and is used up. */
public class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id", "stand-in"));
            else callback.onAdLoaded(new RewardedAd());
        });
    }

    /**
     * Ignored here; the SDK passes these options on to the reward callback it sends to the server.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        MobileAds.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback != null ? fullScreenContentCallback : new FullScreenContentCallback() { };
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new com.google.android.gms.ads.AdError(3, "The ad has already been shown", "stand-in"));
                return;
            }
            shown = true;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            // Amount 1 and type "reward" are fixed here; the SDK gives the amount and type set for
            // the ad unit.
            listener.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return 1;
                }

                @Override
                public String getType() {
                    return "reward";
                }
            });
            callback.onAdDismissedFullScreenContent();
        });
    }
}
