/*
 * Offer group filled by Jackson and exposed through OfferGroup. It derives its status and
 * readiness from its providers. It initializes all providers while forwarding their progress to
 * one caller callback, and it rotates a cursor through the providers to invoke the next offer.
 * linkChildren has to run after deserialization to give each provider this group as parent.
 * currentProviderIndex is the only state kept between invokeNextOffer calls.
 */
package com.misarel.offer.core.engine;

import android.app.Activity;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.offer.api.LegacyOfferType;
import com.misarel.offer.api.Offer;
import com.misarel.offer.api.OfferGroup;
import com.misarel.offer.api.OfferProvider;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.api.Type;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.api.util.ObservingLifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.oem.byu.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerOfferGroup implements Serializable, RestObject, OfferGroup
{
    @JsonProperty
    String          title;

    @JsonProperty
    String          text;

    @JsonProperty
    String          tip;

    @JsonProperty
    Type            type;

    @JsonProperty
    MultiMediaFile  image;

    /**
     * Starts empty, but JSON with an explicit null can leave it null, which is why each reader
     * checks for null.
     */
    @JsonProperty
    List<ServerOfferProvider> offerProviders = new ArrayList<>();

    @JsonProperty
    OfferGroup.UiMode uiMode;

    private boolean             hasInfoDialog;

    /**
     * Round-robin cursor into offerProviders. It starts at 0, and the modulo in invokeNextOffer
     * keeps it below the list size.
     */
    private int currentProviderIndex;


    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getText()
    {
        return text;
    }

    @Override
    public String getTip()
    {
        return tip;
    }

    @Override
    public MultiMediaFile getIcon()
    {
        return image;
    }

    @Override
    public List<OfferProvider> getOfferProviders()
    {
        // Returns a fresh copy on each call, so callers can change the list without touching the
        // group. A null field yields an empty list.
        return offerProviders != null ? new ArrayList<OfferProvider>( offerProviders ) : new ArrayList<OfferProvider>();
    }

    @Override
    public List<Offer> getOffers()
    {
        return offerProviders != null ? new ArrayList<Offer>( offerProviders ) : new ArrayList<Offer>();
    }

    @Override
    public OfferStatus getOfferStatus()
    {
        // The first provider in list order that is AVAILABLE or NOT_READY decides: [NOT_READY,
        // AVAILABLE] gives NOT_READY. If no provider matches, or there are no providers, the
        // result is NOT_AVAILABLE.
        OfferStatus status = OfferStatus.NOT_AVAILABLE;
        for ( OfferProvider offer : getOfferProviders() )
        {
            if ( offer.getOfferStatus() == OfferStatus.AVAILABLE )
            {
                return OfferStatus.AVAILABLE;
            }
            if ( offer.getOfferStatus() == OfferStatus.NOT_READY )
            {
                return OfferStatus.NOT_READY;
            }
        }
        return status;
    }

    @Override
    public Boolean isOfferGroupContentReady()
    {
        for ( OfferProvider provider : getOfferProviders() )
        {
            // One provider that is both initialized and available makes the whole group ready; an
            // empty group is not ready.
            if ( provider.isInitialized() && provider.isAvailable())
            {
                return Boolean.TRUE;
            }
            else
            {
                System.out.println("");
            }
        }
        return Boolean.FALSE;
    }

    /**
     * The callback may be delivered multiple times.
     */
    @Override
    public void initializeProviders( final Activity activity, final LifecycleServiceCallback<OfferProvider> callback )
    {
        // A null or empty list fails at once with RESOURCE_NOT_FOUND.
        if ( offerProviders != null && offerProviders.size() > 0 )
        {
            // A one-element array, so that the callbacks of all providers share one flag that
            // stops forwarding after the first success.
            final boolean[] success = {false};
            for ( final OfferProvider offer : offerProviders )
            {
                offer.initialize( activity, new ObservingLifecycleServiceCallback<OfferProvider, OfferProvider>( callback )
                {
                    @Override
                    public void onProgress( OfferProvider offerProvider )
                    {
                        // On any provider's progress the whole list is scanned. Once some provider
                        // is AVAILABLE or NOT_AVAILABLE, the caller gets invoke and then
                        // onProgress with the reporting provider.
                        if (  !success[0] )
                        {
                            for ( OfferProvider provider : offerProviders )
                            {
                                // The scan does not break, so with two matching providers the
                                // caller gets that pair twice in one pass.
                                if ( provider.getOfferStatus() == OfferStatus.AVAILABLE || provider.getOfferStatus() == OfferStatus.NOT_AVAILABLE )
                                {
                                    success[0] = true;
                                    if ( callback != null )
                                    {
                                        callback.invoke(offerProvider);
                                        callback.onProgress(offerProvider);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure( ServiceFailure failure )
                    {
                        // Each failing provider forwards its own failure, even after another
                        // provider has succeeded.
                        if ( callback != null )
                        {
                            callback.onFailure( failure );
                        }
                    }
                } );
            }

        }
        else
        {
            if ( callback != null )
            {
                callback.onFailure( new ServiceFailure( ServiceResult.RESOURCE_NOT_FOUND, "There are no Offer Providers in this group" ) );
            }
        }
    }


    @Override
    public void invokeNextOffer( Activity activity, LifecycleServiceCallback<OfferProvider> callback )
    {
        // index only counts attempts, so each provider is tried at most once per call, while the
        // cursor picks which one. With three providers and the cursor at 1, it tries 1, then 2,
        // then 0. The cursor ends one past the provider it invoked, wrapping at the end.
        int index = 0;
        int size = offerProviders != null ? offerProviders.size() : 0;
        while ( index < size )
        {
            index++;
            OfferProvider provider = offerProviders.get(currentProviderIndex);
            currentProviderIndex = (currentProviderIndex + 1 ) % offerProviders.size();
            if ( provider.isAvailable() )
            {
                try
                {
                    provider.invoke(activity, new ObservingLifecycleServiceCallback<OfferProvider, OfferProvider>(callback)
                    {
                        @Override
                        public void onProgress(OfferProvider offerProvider)
                        {
                            if ( callback != null )
                            {
                                // Reports the provider chosen here, whatever the inner callback
                                // passed, and calls onProgress before invoke.
                                callback.onProgress(provider);
                                callback.invoke(provider);
                            }
                        }
                    } );
                    // Returns right after invoke and leaves the outcome to the callback. If invoke
                    // throws, the exception is only logged and the loop moves on to the next
                    // provider.
                    return;
                }
                catch (Exception e )
                {
                    Log.d(getClass().getName(), String.valueOf(e.getMessage()));
                }
            }
        }
        if ( callback != null )
        {
            // Reached when the list is empty, when no provider was available, or when every invoke
            // threw.
            callback.onFailure( new ServiceFailure( ServiceResult.RESOURCE_NOT_FOUND, activity.getString(R.string.sdk_offer_provider_not_ready_yet) ) );
        }
    }

    @Override
    public Type getType()
    {
        return type;
    }

    @Override
    public OfferGroup.UiMode getUiMode()
    {
        return uiMode;
    }

    /**
     * Sets this group as the parent of each provider; a null list is skipped.
     */
    public void linkChildren()
    {
        if ( offerProviders == null )
        {
            return;
        }
        for (ServerOfferProvider offer : offerProviders )
        {
            offer.setParent(this);
        }
    }

    public LegacyOfferType getLegacyType()
    {
        // A group without a type yields null.
        if ( type != null )
        {
            return type.getLegacyType();
        }
        return null;
    }
}
