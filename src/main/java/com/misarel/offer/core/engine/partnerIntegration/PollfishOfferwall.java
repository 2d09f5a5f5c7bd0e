/*
 * Runs Pollfish surveys as an offer. initialize stores the callback, sets NOT_READY and starts the
 * Pollfish SDK with listeners, each of which logs an event and passes a new status through
 * callback(...). invoke shows a survey only if Pollfish reports one present, marking STARTED;
 * otherwise it marks NOT_AVAILABLE and reports failure. The callback stored by initialize receives
 * every listener event, while invoke reports through the callback passed to it.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;

import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.events.SdkOfferwallEvents;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.pollfish.Pollfish;
import com.pollfish.builder.Params;

public class PollfishOfferwall extends OfferHandler {

    /**
     * Kept from initialize so the SDK listeners, which fire later, can reach the caller.
     */
    private ServiceCallback<OfferHandler> callback;

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        boolean isPollfishPresent = Pollfish.isPollfishPresent();
        if (isPollfishPresent) {
            Pollfish.show();
            offerStatus = OfferStatus.STARTED;
            if (callback != null)
                callback.onProgress(this);
        }
        else {
            offerStatus = OfferStatus.NOT_AVAILABLE;
            if (callback != null)
                callback.onFailure(new ServiceFailure(ServiceResult.OPERATION_FAILED, "Pollfish not present"));
        }
    }

    @Override
    public boolean isAvailable() {
        // Availability is read live from Pollfish on each call rather than from offerStatus.
        return Pollfish.isPollfishPresent();
    }

    @Override
    public void initialize(Activity activity, ServerOfferProvider offer, String userId, ServiceCallback<OfferHandler> callback) {
        this.placementId = offer.getPlacementId();
        this.callback = callback;
        offerStatus = OfferStatus.NOT_READY;

        // requestUUID takes the user UUID from the SDK configuration, not the userId argument, and
        // releaseMode is turned off for debuggable builds.
        Params params = new Params.Builder(offer.getSdkKey())
                .rewardMode(true)
                .offerwallMode(true)
                .requestUUID(Sdk.conf().getProperty(SdkProperties.USER_UUID))
                .releaseMode(!Sdk.env().isDebuggable())
                .pollfishOpenedListener(() -> SdkOfferwallEvents.POLLFISH_OPEND.log("User Opened Pollfish"))
                .pollfishClosedListener(() -> SdkOfferwallEvents.POLLFISH_CLOSED.log("User Closed Pollfish"))
                .pollfishUserNotEligibleListener(() -> {
                    SdkOfferwallEvents.POLLFISH_USER_NOT_ELIGIBLE.log("User Not Eligible");
                    callback(OfferStatus.NOT_ELIGIBLE);
                })
                .pollfishSurveyCompletedListener(s -> {
                    SdkOfferwallEvents.POLLFISH_SURVEY_COMPLETED.log("User Completed Survey");
                    callback(OfferStatus.COMPLETED);
                })
                .pollfishSurveyNotAvailableListener(() -> {
                    SdkOfferwallEvents.POLLFISH_SURVEY_NOT_AVAILABLE.log("Survey Not Available");
                    callback(OfferStatus.NOT_AVAILABLE);
                })
                .pollfishUserRejectedSurveyListener(() -> {
                    SdkOfferwallEvents.POLLFISH_USER_REJECTED_SURVEY.log("User Rejected Survey");
                    callback(OfferStatus.REJECTED);

                })
                .pollfishSurveyReceivedListener(s -> {
                    System.out.println("Pollfish - update survey received");
                    SdkOfferwallEvents.POLLFISH_SURVEY_RECEIVED.log("User Received Survey");
                    callback(OfferStatus.AVAILABLE);
                })
                .build();

        Pollfish.initWith(activity, params);

    }

    /**
     * Every listener outcome passes through here, so the status is set before onSuccess fires. All
     * outcomes, even not eligible, arrive as success, so callers must read getOfferStatus to tell
     * COMPLETED from REJECTED.
     */
    private void callback(OfferStatus value) {
        this.offerStatus = value;
        if (this.callback != null)
            this.callback.onSuccess(this);
    }
}
