/*
 * Holds the server's offer groups and currencies, filled from JSON, and answers queries by
 * filtering groups by type and flattening their offers in list order. Observers are registered
 * with the SDK configuration both under this class and under the Offers interface. linkChildren
 * passes the linking call on to every group.
 */
package com.misarel.offer.core.engine;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.offer.api.Offer;
import com.misarel.offer.api.OfferGroup;
import com.misarel.offer.api.OfferProvider;
import com.misarel.offer.api.Offers;
import com.misarel.offer.api.Type;
import com.misarel.sdk.androidlib.multimedia.ServerVirtualCurrency;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.data.DataObserver;

import java.util.ArrayList;
import java.util.List;

public class ServerOffers implements RestObject, Offers {

    @JsonProperty
    private List<ServerOfferGroup> offerGroups = new ArrayList<>();

    @JsonProperty
    private List<ServerVirtualCurrency> currencies = new ArrayList<>();

    @Override
    public void addObserver(DataObserver<Offers> dataObserver) {
        // The adapter forwards ServerOffers updates to the caller's observer and gives it a
        // remover that unregisters the adapter, because removeObserver below only removes the
        // Offers registration.
        Sdk.conf().addObserver(ServerOffers.class, new DataObserver<ServerOffers>() {
            {{ dataObserver.setRemover(() -> Sdk.conf().removeObserver(ServerOffers.class, this));}}

            @Override
            public void update(ServerOffers serverOffers) {
                dataObserver.update(serverOffers);
            }
        });
        Sdk.conf().addObserver(Offers.class, dataObserver);
    }

    @Override
    public void removeObserver(DataObserver<Offers> dataObserver) {
        Sdk.conf().removeObserver(Offers.class, dataObserver);
    }

    @Override
    public List<OfferGroup> getOfferGroups() {
        List<OfferGroup> groups = new ArrayList<>();
        for (ServerOfferGroup group : offerGroups) {
            // Groups whose offerProviders list is null are left out, while an empty but non-null
            // list is kept.
            if (group.offerProviders != null) groups.add(group);
        }
        return groups;
    }

    @Override
    public OfferGroup getOfferGroup(Type type) {
        ServerOfferGroup group = null;
        // The loop never breaks, so when several groups share the type the last one wins; the
        // result is null if none match.
        for (ServerOfferGroup i : offerGroups) {
            if ((i.getType() == type) && (i.offerProviders != null )) {
                group = i;
            }
        }
        return group;
    }

    @NonNull
    @Override
    public List<OfferProvider> getOfferProviders(Type type) {
        List<OfferProvider> providers = new ArrayList<>();
        for (ServerOfferGroup group : offerGroups) {
            // Unlike getOfferGroup this does not skip groups by offerProviders, and every group of
            // the type contributes its offers in list order.
            if (group.getType() == type) providers.addAll(group.getOffers());
        }
        return providers;
    }

    @Override
    public List<Offer> getOffers() {
        List<Offer> offers = new ArrayList<>();
        for (ServerOfferGroup group : offerGroups) {
            offers.addAll(group.getOffers());
        }
        return offers;
    }

    public void linkChildren() {
        for (ServerOfferGroup group : offerGroups) {
            group.linkChildren();
        }
    }
}
