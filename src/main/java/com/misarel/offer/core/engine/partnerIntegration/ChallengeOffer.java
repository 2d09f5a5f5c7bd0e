/*
 * Handles a server challenge offer. initialize copies the offer's status, posts success and
 * prepares an activity intent from the deep-link class name. invoke logs the click, then asks
 * OfferEngine to start or cancel the challenge depending on the status, shows a toast if the
 * challenge is already rewarded, and finally opens the prepared activity. Server replies arrive
 * asynchronously and store a new completion on the offer. Only the cancel reply refreshes
 * offerStatus, and failures of either request are ignored.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.misarel.mx.android.HandlerOps;
import com.misarel.offer.api.OfferAction;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.OfferEngine;
import com.misarel.offer.core.engine.ServerOfferCompletion;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.events.SdkHomeEvents;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.oem.byu.R;

public class ChallengeOffer extends OfferHandler {
    private Intent intent;
    private ServerOfferProvider offer;
    /**
     * True when the offer has no deep-link target or the class cannot be found. invoke then stops
     * after the status actions.
     */
    private boolean noDeepLink = false;

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        SdkHomeEvents.CLICK_CHALLENGE.log();
        // canStart and canCancel are checked independently. If both held for a status, both
        // requests would be sent.
        if (offerStatus.canStart())
            OfferEngine.offerAction(offer.getProgram(), OfferAction.OFFER_START, new ServiceCallback<ServerOfferCompletion>() {
                @Override
                public void onSuccess(ServerOfferCompletion data) {
                    // The start reply stores the completion but leaves offerStatus unchanged. A
                    // later initialize reads the updated status from the offer.
                    offer.setCompletion(data);
                }

                @Override
                public void onFailure(ServiceFailure failure) {
                }
            });
        if (offerStatus.canCancel())
            OfferEngine.offerAction(offer.getProgram(), OfferAction.OFFER_CANCEL, new ServiceCallback<ServerOfferCompletion>() {
                @Override
                public void onSuccess(ServerOfferCompletion data) {
                    offer.setCompletion(data);
                    // The next invoke sees the status the offer derives from this completion.
                    offerStatus = offer.getOfferStatus();
                }

                @Override
                public void onFailure(ServiceFailure failure) {
                }
            });
        offerStatus.equals(OfferStatus.COMPLETED);
        // This uses offerStatus as it was before either reply above arrives, because the requests
        // are asynchronous.
        if (offerStatus.equals(OfferStatus.REWARDED)) {
            Sdk.env().toast(activity.getApplicationContext().getString(R.string.offercore_challenge_completed_text), Toast.LENGTH_SHORT);
        }

        if (noDeepLink) return;
        // A class that was found at initialize but cannot be resolved as an activity throws
        // ActivityNotFoundException here. It is logged and invoke returns normally.
        try {
            if (intent != null) activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("ChallengeDeepLink", "Activity intent not found: " + e.getMessage());
        }
    }

    @Override
    public void initialize(Activity activity, ServerOfferProvider offer, String userUUID, ServiceCallback<OfferHandler> callback) {
        this.offer = offer;
        // The status is read once here. Afterwards only cancel replies update it.
        offerStatus = offer.getOfferStatus();
        if (callback != null) HandlerOps.invokeOnMainThread(() -> callback.onSuccess(this));
        String deepLinkTarget = offer.getDeepLinkTarget();
        if (deepLinkTarget == null) {
            noDeepLink = true;
            return;
        }

        try {
            // The intent is built with the activity passed to initialize. invoke starts it from
            // whatever activity it is given.
            intent = new Intent(activity, Class.forName(deepLinkTarget));
        } catch (ClassNotFoundException e) {
            noDeepLink = true;
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
