/*
 * Read access to downloaded offer groups and providers, looked up by Type, plus observer
 * registration for changes to the Offers data.
 */
package com.misarel.offer.api;

import com.misarel.sdk.javalib.data.DataObserver;

import java.util.List;

public interface Offers
{
    OfferGroup getOfferGroup( Type type );

    List<OfferGroup> getOfferGroups();

    List<OfferProvider> getOfferProviders( Type type );

    @Deprecated
    List<Offer> getOffers();

    void addObserver( DataObserver<Offers> offersDataObserver );

    void removeObserver( DataObserver<Offers> offersDataObserver );
}
