/*
 * Adapts TapjoyService to an offer. initialize starts the SDK with the offer's key and, on
 * success, sets up the placement and reports success, while isAvailable and invoke just delegate
 * to the service by placementId. For rewarded videos, a one-off 12-second timer marks the offer
 * NOT_AVAILABLE unless the service first reports the placement as available, which cancels the
 * timer. Placement progress events and the timeout both call onProgress and then onSuccess on the
 * caller's callback.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.util.Log;

import com.misarel.mx.android.HandlerOps;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.api.Type;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;

import java.util.Timer;
import java.util.TimerTask;

public class TapjoyOfferwall extends OfferHandler {

    private final TapjoyService tapjoyService = TapjoyService.get();
    private Timer timeOut;
    /**
     * Guards the rewarded-video timer so that a second initPlacement on the same instance does not
     * start another one.
     */
    private boolean isSet = false;

    @Override
    public boolean isAvailable() {
        return tapjoyService.isAvailable(placementId);
    }

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        tapjoyService.invoke(placementId, callback);
    }

    @Override
    public void initialize(final Activity activity, final ServerOfferProvider offer,
                           String userId, final ServiceCallback<OfferHandler> callback) {
        Log.d("TapjoyRV", "counter: initialize");

        this.placementId = offer.getPlacementId();

        tapjoyService.initSdk(offer.getSdkKey(), new ServiceCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

                try {
                    Log.d("TapjoyRV", "counter: initSdk");
                    initPlacement(activity, offer, callback);

                    // Reached only if initPlacement did not throw; any exception from it becomes
                    // an OPERATION_FAILED failure instead.
                    if (callback != null) callback.onSuccess(TapjoyOfferwall.this);

                } catch (Exception e) {
                    if (callback != null)
                        callback.onFailure(new ServiceFailure(ServiceResult.OPERATION_FAILED, e));
                }
            }

            @Override
            public void onFailure(ServiceFailure error) {
                if (callback != null) callback.onFailure(error);
            }
        });
    }

    private void initPlacement(Activity activity, final ServerOfferProvider offer,
                               final ServiceCallback<OfferHandler> callback) throws Exception {

        tapjoyService.initPlacement(activity, offer, new ServiceCallback<OfferHandler>() {
            @Override
            public void onProgress(OfferHandler offerHandler) {
                // Only an AVAILABLE rewarded video stops the timeout; other statuses are forwarded
                // but leave the timer running.
                if (offer.getType().equals(Type.REWARDED_VIDEOS) && offerHandler.getOfferStatus()
                        .equals(OfferStatus.AVAILABLE) && timeOut != null) timeOut.cancel();

                callback.onProgress(TapjoyOfferwall.this);
                callback.onSuccess(TapjoyOfferwall.this);
            }
        });

        // Set after registering the placement, so any re-initialization also resets the status to
        // NOT_READY, even when the isSet check below skips the timer.
        this.offerStatus = OfferStatus.NOT_READY;

        // Other offer types, or a null callback, get no timeout and stay NOT_READY until the
        // service reports progress.
        if (callback != null && offer.getType().equals(Type.REWARDED_VIDEOS)) {

            if (isSet) return;
            isSet = true;

            timeOut = new Timer();
            Log.d("TapjoyRV", "Start timer");
            // The task runs on the Timer's own thread after 12,000 ms and hands the status change
            // and the callback calls to the main thread, where the placement events arrive.
            timeOut.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("TapjoyRV", "set RV not available");
                    HandlerOps.invokeOnMainThread(() -> {
                        offerStatus = OfferStatus.NOT_AVAILABLE;
                        callback.onProgress(TapjoyOfferwall.this);
                        callback.onSuccess(TapjoyOfferwall.this);
                    });
                }
            }, 12_000);
        }
    }
}
