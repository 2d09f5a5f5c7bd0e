/*
 * Offers app sharing. initialize fetches the share intent from the home UI service, marks the
 * offer AVAILABLE and reports success; invoke logs the click and starts that stored intent.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.content.Intent;

import com.misarel.homeui.api.HomeUiService;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.events.SdkHomeEvents;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;

public class ShareOffer extends OfferHandler {

    /**
     * Set only in initialize, so invoke must not run before it.
     */
    private Intent intent;

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        SdkHomeEvents.CLICK_SHARE_APP.log();
        activity.startActivity(intent);
    }

    @Override
    public void initialize(Activity activity, ServerOfferProvider offer,
                           String userUuid, ServiceCallback<OfferHandler> callback) {

        final HomeUiService homeUiService = MisarelSdk.get(HomeUiService.class);
        intent = homeUiService.getShareAppIntent();
        offerStatus = OfferStatus.AVAILABLE;
        // The callback must be non-null, since it is called without a check.
        callback.onSuccess(this);

    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
