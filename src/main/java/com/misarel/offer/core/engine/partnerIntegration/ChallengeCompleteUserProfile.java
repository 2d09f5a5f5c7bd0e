/*
 * A challenge whose invoke logs the challenge click and opens an onboarding section through
 * OnboardingService. It replaces the parent's start, cancel and deep-link handling. initialize
 * only copies the offer's status and posts success to the main thread. The handler always reports
 * itself as available.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.content.Intent;

import com.misarel.mx.android.HandlerOps;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.onboarding.api.OnboardingService;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.events.SdkHomeEvents;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;

public class ChallengeCompleteUserProfile extends ChallengeOffer {
    private Intent intent;
    private ServerOfferProvider offer;

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        SdkHomeEvents.CLICK_CHALLENGE.log();
        Sdk.service(OnboardingService.class)
                .startOnboardingSectionWithExit(activity, 3, true);
    }

    @Override
    public void initialize(Activity activity, ServerOfferProvider offer, String userUUID, ServiceCallback<OfferHandler> callback) {
        this.offer = offer;
        offerStatus = offer.getOfferStatus();
        if (callback != null) HandlerOps.invokeOnMainThread(() -> callback.onSuccess(this));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
