/* Stand-in for the FairBid offer wall SDK (an ad service, not served here): only the members the offer wall handler calls. */
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.offerwall.OfferWallError;
import com.fyber.fairbid.ads.offerwall.OfferWallListener;
import com.fyber.fairbid.ads.offerwall.ShowOptions;
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent;

/** A started wall opens and closes when shown; one not started reports a show error. */
public final class OfferWall {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OfferWallListener listener;
    private static String userId;

    private OfferWall() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Consent is dropped here, unlike the SDK, which applies it.
     */
    public static void setConsent(OfferWallPrivacyConsent consent) {
    }

    /**
     * The activity and token are ignored here; only the listener is kept.
     */
    public static void start(Activity activity, String securityToken, OfferWallListener offerWallListener) {
        listener = offerWallListener;
    }

    public static void show(ShowOptions options, String placementId) {
        OfferWallListener current = listener;
        if (current == null) return;
        MAIN.post(() -> {
            if (userId == null) {
                current.onShowError(placementId, OfferWallError.NOT_STARTED);
                return;
            }
            current.onShow(placementId);
            current.onClose(placementId);
        });
    }
}
