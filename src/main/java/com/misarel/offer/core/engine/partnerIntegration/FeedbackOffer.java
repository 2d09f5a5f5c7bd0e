/*
 * Wraps the in-app feedback dialog as an offer. initialize marks it AVAILABLE and reports success
 * at once; invoke logs the feedback-card click and asks the home UI service to show the dialog
 * over the given activity.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;

import com.misarel.homeui.api.HomeUiService;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.events.SdkHomeEvents;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;

public class FeedbackOffer extends OfferHandler {

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        SdkHomeEvents.CLICK_FEEDBACK_CARD.log();
        final HomeUiService homeUiService = MisarelSdk.get(HomeUiService.class);
        homeUiService.showFeedbackDialog(activity);
    }

    @Override
    public void initialize(Activity activity, ServerOfferProvider offer,
                           String userUuid, ServiceCallback<OfferHandler> callback) {

        offerStatus = OfferStatus.AVAILABLE;
        // The callback is called without a null check, so initialize needs a non-null callback.
        callback.onSuccess(this);

    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
