package com.misarel.offer.api;

import android.app.Activity;

import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.init.SdkService;

/**
 * The Offers Service downloads and delivers offers to UI interfaces for presentation to the user.
 */
@SdkService
public interface OfferService extends SdkPublicService
{
    Offers getOffers();

    /**
     * This overload always asks for images.
     */
    default void downloadOffers( LifecycleServiceCallback<Offers> callback ) {
        downloadOffers( callback, true );
    }

    /**
     * withImages is passed through to the download request. Use false to fetch offers without
     * their images.
     */
    void downloadOffers( LifecycleServiceCallback<Offers> callback, boolean withImages );

    /**
     * Starts the offer providers list for the given {@link Type}.
     */
    void startOfferProvidersList( Activity activity, Type type );

    @Deprecated
    void startOfferwallList( Activity activity );

    @Deprecated
    void startSurveyList( Activity activity );
}
