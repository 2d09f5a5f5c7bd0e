/*
 * SDK module that talks to the /offers REST endpoint. downloadOfferList fetches the whole offer
 * tree with GET, offerAction posts an action for one program, and sendSurveyReview sends a
 * provider back with PUT. Each call builds a RestExchange tagged with API_VERSION, requires user
 * authentication, and delivers its result through a SimpleCallback. Only downloadOfferList and
 * offerAction pass a failed exchange on to their caller, converted by RestState into a
 * ServiceFailure.
 */
package com.misarel.offer.core.engine;

import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.offer.api.OfferAction;
import com.misarel.offer.api.Offers;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.androidlib.rest.RestState;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceHandle;
import com.misarel.sdk.javalib.init.SdkModule;
import com.misarel.sdk.javalib.init.SdkModuleClass;

import org.springframework.http.HttpMethod;

@SdkModule
public class OfferEngine extends SdkModuleClass
{
    /**
     * Every exchange in this class sends this value, so changing it moves all three requests to
     * another API version.
     */
    public static final String API_VERSION = "13.0";

    /**
     * Returns the module instance by passing this class to SdkModuleClass.get.
     */
    public static OfferEngine get()
    {
        return get( OfferEngine.class );
    }

    /**
     * Returns the handle from execute so the caller can track the request; apmSpan is attached for
     * tracing. OfferService's one-argument downloadOffers sends withImages as true.
     */
    public ServiceHandle<?> downloadOfferList( final ServiceCallback<Offers> callback, boolean withImages, ApmSpan<?> apmSpan )
    {
        return new RestExchange<ServerOffers, ServerOffers>( ServerOffers.class, API_VERSION ).addPath("/offers")
                .setApmSpan(apmSpan)
                .addParameter("withImages", withImages )
                .setHttpMethod(HttpMethod.GET).setUserAuthentication()
                .setCallback( new SimpleCallback<RestExchange<?, ServerOffers>>()
                {
                    @Override
                    public void onSuccess( RestExchange<?, ServerOffers> serverOffersResponse )
                    {
                        // linkChildren runs before the callback, so the parent links it sets are
                        // already in place when the caller receives the tree.
                        ServerOffers restQuestionList = serverOffersResponse.getResponseBody();
                        restQuestionList.linkChildren();
                        callback.onSuccess(restQuestionList);
                    }

                    @Override
                    public void onFailure( Object error )
                    {
                        // The error is cast to RestExchange, so this code relies on the REST layer
                        // failing with the exchange itself.
                        callback.onFailure( RestState.getServiceFailure( (RestExchange) error) );
                    }
                }).execute();
    }

    /**
     * Posts uuid and action as parameters and hands the server's ServerOfferCompletion to the
     * callback. Unlike downloadOfferList it is static and returns nothing, so the request cannot
     * be tracked.
     */
    public static void offerAction( String programUuid, OfferAction action, final ServiceCallback<ServerOfferCompletion> callback )
    {
        new RestExchange<ServerOfferCompletion, ServerOfferCompletion>( ServerOfferCompletion.class, API_VERSION ).addPath( "/offers" )
                .setHttpMethod( HttpMethod.POST ).addParameter( "uuid", programUuid ).addParameter( "action", action )
                .setUserAuthentication().setCallback( new SimpleCallback<RestExchange<?, ServerOfferCompletion>>()
        {
            @Override
            public void onSuccess( RestExchange<?, ServerOfferCompletion> actionResponse )
            {
                ServerOfferCompletion restCalendarOfferCompletion = actionResponse.getResponseBody();
                callback.onSuccess(restCalendarOfferCompletion);
            }

            @Override
            public void onFailure( Object error )
            {
                // Failure goes to SimpleCallback's default handling and to the caller.
                super.onFailure( error);
                callback.onFailure( RestState.getServiceFailure( (RestExchange) error) );
            }
        } ).execute();
    }

    /**
     * Sends the provider as the PUT body. Both overrides only defer to SimpleCallback, so nothing
     * reaches the caller.
     */
    public static void sendSurveyReview( ServerOfferProvider offer )
    {
        new RestExchange<ServerOfferProvider, ServerOfferProvider>( ServerOfferProvider.class, API_VERSION ).addPath( "/offers" )
                .setHttpMethod( HttpMethod.PUT ).setRequestBody( offer )
                .setUserAuthentication().setCallback( new SimpleCallback<RestExchange<?, ServerOfferProvider>>()
        {
            @Override
            public void onSuccess( RestExchange<?, ServerOfferProvider> restExchange )
            {
                super.onSuccess( restExchange );
            }

            @Override
            public void onFailure( Object error )
            {
                super.onFailure( error );
            }
        } ).execute();
    }

}
