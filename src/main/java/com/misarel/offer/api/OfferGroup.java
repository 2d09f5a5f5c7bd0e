/*
 * Contract for a group of offer providers that share one Type. It carries display text and an
 * icon, derives an aggregate status, and has calls to initialize its providers or to invoke the
 * next one.
 */
package com.misarel.offer.api;

import android.app.Activity;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.api.util.LifecycleServiceCallback;

import java.util.List;

public interface OfferGroup
{
    String getTitle();

    String getText();

    String getTip();

    MultiMediaFile getIcon();

    List<OfferProvider> getOfferProviders();

    OfferStatus getOfferStatus();

    Type getType();

    @Deprecated
    List<Offer> getOffers();

    UiMode getUiMode();

    Boolean isOfferGroupContentReady();

    void initializeProviders( Activity activity, LifecycleServiceCallback<OfferProvider> callback );

    /**
     * In ServerOfferGroup this rotates through the providers with a round-robin cursor.
     */
    void invokeNextOffer( Activity activity, LifecycleServiceCallback<OfferProvider> callback );

    enum UiMode
    {
        TILES, CYCLE
    }
}
