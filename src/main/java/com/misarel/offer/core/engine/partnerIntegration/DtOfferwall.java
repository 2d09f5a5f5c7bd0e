/*
 * Connects an offer to the FairBid OfferWall. initialize splits the offer's SDK key, sets the user
 * id and GDPR consent, reports success, and then starts the SDK with a listener. invoke later
 * shows the wall for the stored placement. offerStatus becomes AVAILABLE at the start of
 * initialize and drops to NOT_AVAILABLE only when the SDK reports a show error. That error goes to
 * the same callback as a success, so the caller has to reread the status.
 */
package com.misarel.offer.core.engine.partnerIntegration;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fyber.fairbid.ads.OfferWall;
import com.fyber.fairbid.ads.offerwall.OfferWallError;
import com.fyber.fairbid.ads.offerwall.OfferWallListener;
import com.fyber.fairbid.ads.offerwall.ShowOptions;
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.core.engine.ServerOfferProvider;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;

import org.apache.commons.lang3.StringUtils;

public class DtOfferwall extends OfferHandler {

    protected static final int OFFER_WALL_REQUEST_CODE = 1234;
    private static final String TAG = "FYBER";
    private Intent intent;
    private ServiceCallback<OfferHandler> callback;

    @Override
    public void invoke(Activity activity, ServiceCallback<OfferHandler> callback) {
        // The callback argument is not used here; show results arrive only through the listener
        // registered in initialize.
        OfferWall.show(new ShowOptions(), placementId);
    }


    @Override
    public void initialize(Activity activity, ServerOfferProvider offer,
                           String userUuid, ServiceCallback<OfferHandler> callback) {

        this.callback = callback;

        this.placementId = offer.getPlacementId();
        offerStatus = OfferStatus.AVAILABLE;
        // the sdk key holds two credentials separated by ':'
        String[] credentials = StringUtils.split(offer.getSdkKey(), ":");
        // StringUtils.split returns null for a null key and drops empty tokens, so 'a::b' still
        // gives two parts, while 'a', ':b' or 'a:b:c' fail here before any SDK call.
        if (credentials == null || credentials.length != 2) {
            if (callback != null)
                callback.onFailure(new ServiceFailure(ServiceResult.OPERATION_FAILED, "Sdk credentials are not valid"));
            return;
        }
        String securityToken = credentials[0];

        // The user id comes from the SDK configuration, not from the userUuid argument.
        OfferWall.setUserId(Sdk.conf().getProperty(SdkProperties.USER_UUID));
        OfferWall.setConsent(new OfferWallPrivacyConsent.GDPR(true));

        // Success is reported before OfferWall.start runs, so the caller already sees AVAILABLE at
        // this point.
        if (callback != null)
            callback.onSuccess(this);


        /*
         * Start the SDK
         * */
        OfferWallListener offerWallListener = new OfferWallListener() {
            @Override
            public void onShow(@Nullable String placementId) {

            }

            @Override
            public void onClose(@Nullable String placementId) {

            }

            @Override
            public void onShowError(@Nullable String placementId, @NonNull OfferWallError error) {
                offerStatus = OfferStatus.NOT_AVAILABLE;

                Log.d("DTOfferwall", "new implementation - onShowError: " + placementId);

                if (callback != null)
                    callback.onSuccess(DtOfferwall.this);

            }
        };
        OfferWall.start(activity, securityToken, offerWallListener);

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

}
