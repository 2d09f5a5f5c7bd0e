/*
 * Connects an offer to the Privonor offerwall library. initialize starts the library with the
 * offer's SDK key and reports success or failure once the library answers. invoke opens the
 * library's offerwall screen. offerStatus becomes AVAILABLE after a successful init and STARTED
 * when the screen opens. If opening throws, it becomes NOT_AVAILABLE and result records the error.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;

import com.misarel.offer.api.OfferResult;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;

import io.privonor.sdk.Privonor;
import io.privonor.sdk.PrivonorInitialisationListener;
import io.privonor.sdk.PrivonorParams;

/**
 * Privonor offerwall. Availability is whatever Privonor reports as its initialized state.
 */
public class PrivonorOfferwall extends OfferHandler {

    @Override
    public void initialize(Activity activity, ServerOfferProvider offer, String userUUID, ServiceCallback<OfferHandler> callback) {
        placementId = offer.getPlacementId();
        // The offer's program is passed as the Privonor placement, and the user UUID as the Privonor
        // user id.
        PrivonorParams privonorParams = new PrivonorParams.Builder()
                .setPlacement(offer.getProgram())
                .build();
        Privonor.Options privonorOptions = (new Privonor.Options())
                .setUserId(userUUID)
                .setParams(privonorParams);
        // The listener runs asynchronously. An init error leaves offerStatus unchanged and reports
        // OPERATION_FAILED with the exception message.
        Privonor.init(activity, offer.getSdkKey(), privonorOptions, new PrivonorInitialisationListener() {
            @Override
            public void onInitialisationFinished() {
                offerStatus = OfferStatus.AVAILABLE;
                if (callback != null) callback.onSuccess(PrivonorOfferwall.this);
            }

            @Override
            public void onInitialisationError(Exception e) {
                if (callback != null) callback.onFailure(
                    new ServiceFailure(ServiceResult.OPERATION_FAILED, e.getMessage()));
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return Privonor.isInitialized();
    }

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        // Any exception while getting the intent or starting the activity is caught. It becomes
        // NOT_AVAILABLE plus an ERROR result carrying the message, and is reported as a failure
        // that wraps the exception.
        try {
            activity.startActivity(Privonor.getOfferwallIntent(activity));
            offerStatus = OfferStatus.STARTED;
            // Opening the wall reports only onProgress, not onSuccess.
            if (callback != null) callback.onProgress(this);
        } catch (Exception e) {
            offerStatus = OfferStatus.NOT_AVAILABLE;
            result = new OfferResult(OfferResult.Status.ERROR, true, e.getMessage());
            if (callback != null) callback.onFailure(
                    new ServiceFailure(ServiceResult.OPERATION_FAILED, e));
        }
    }
}
