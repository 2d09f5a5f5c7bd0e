/*
 * Exposes the offer feature by keeping the current offer list in the SDK configuration under the
 * Offers key and downloading fresh lists through one OfferEngine shared by the whole class. A
 * successful download is stored there first and then handed to the caller's callback, so getOffers
 * returns the newest list from then on. The three start methods open the same list screen and
 * differ only in the type name they pass in the intent extra.
 */
package com.misarel.offer.core.services;

import android.app.Activity;
import android.content.Intent;

import com.misarel.offer.api.OfferService;
import com.misarel.offer.api.Offers;
import com.misarel.offer.api.Type;
import com.misarel.offer.core.engine.OfferEngine;
import com.misarel.offer.core.engine.ServerOffers;
import com.misarel.offer.core.engine.ui.OfferListActivity;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.api.util.ObservingServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.init.SdkConfigurable;
import com.misarel.sdk.javalib.init.SdkModuleClass;
import com.misarel.sdk.javalib.init.SdkServiceProvider;

@SdkServiceProvider
public class OfferServiceImpl extends SdkConfigurable implements OfferService {
    /**
     * Fetched once when the class loads and shared by every instance, so all downloads go through
     * the same engine.
     */
    static OfferEngine engine = SdkModuleClass.get(OfferEngine.class);
    static {
        // Runs at class load, so a ServerOffers instance is registered as the Offers default
        // before any method of this class can run.
        Sdk.conf().setDefault(Offers.class, new ServerOffers());
    }

    /**
     * Intent extra key under which each start method passes the enum name of the requested offer
     * type to OfferListActivity.
     */
    private final String OFFER_TYPE = "OFFER_TYPE";

    @Override
    public Offers getOffers() {
        // Returns whatever Offers value the configuration holds: the default set at class load or
        // the last list that downloadOffers stored.
        return Sdk.conf().getProperty(Offers.class);
    }

    @Override
    public void downloadOffers(LifecycleServiceCallback<Offers> callback, boolean showItemImages) {
        // The caller's callback is wrapped rather than passed on, so the result can be stored
        // before the caller sees it; showItemImages goes straight to the engine.
        engine.downloadOfferList(new ObservingServiceCallback<Offers, Offers>(callback) {
            @Override
            public void onSuccess(Offers result) {
                // Stored before the callback runs, so a caller that calls getOffers inside
                // onSuccess already gets this result.
                Sdk.conf().setProperty(Offers.class, result);
                // Reads the wrapped callback into a local and skips delivery when it is null.
                ServiceCallback callback = this.callback;
                if (callback != null) callback.onSuccess(result);
            }

            @Override
            public void onFailure(ServiceFailure failure) {
                // A failure leaves the stored Offers untouched, so getOffers keeps returning the
                // previous list.
                ServiceCallback callback = this.callback;
                if (callback != null) callback.onFailure(failure);
            }
        }, showItemImages, null);
    }

    @Override
    public void startSurveyList(Activity activity) {
        Intent intent = new Intent(activity, OfferListActivity.class);
        intent.putExtra(OFFER_TYPE, Type.SURVEYS.name());
        activity.startActivity(intent);
    }

    @Override
    public void startOfferwallList(Activity activity) {
        Intent intent = new Intent(activity, OfferListActivity.class);
        intent.putExtra(OFFER_TYPE, Type.OFFERWALLS.name());
        activity.startActivity(intent);
    }

    @Override
    public void startOfferProvidersList(Activity activity, Type offerType) {
        Intent intent = new Intent(activity, OfferListActivity.class);
        // offerType must not be null, because name() is called on it before the screen starts.
        intent.putExtra(OFFER_TYPE, offerType.name());
        activity.startActivity(intent);
    }
}
