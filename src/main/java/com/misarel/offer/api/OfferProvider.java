/*
 * Contract for one source of offers: display data, status, points, a start and end window, and a
 * link to its group. It also has an asynchronous lifecycle of initialize and then invoke, both
 * reporting through LifecycleServiceCallback. ServerOfferGroup initializes every provider in a
 * group, and it invokes a provider only after isAvailable returns true.
 */
package com.misarel.offer.api;

import android.app.Activity;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.util.LifecycleServiceCallback;

import java.math.BigDecimal;

import org.joda.time.LocalDateTime;

public interface OfferProvider
{
    String getTitle();

    String getText();

    String getSubTitle();

    String getTip();

    MultiMediaFile getIcon();

    String getUuid();

    OfferStatus getOfferStatus();

    BigDecimal getPoints();

    OfferGroup getOfferGroup();

    Type getType();

    Integer getRepeat();

    boolean isInitialized();

    LocalDateTime getStartDateTime();

    LocalDateTime getEndDateTime();

    Integer getPercentage();

    OfferResult getOfferResult();

    boolean isAvailable();

    void initialize( Activity activity, LifecycleServiceCallback<OfferProvider> callback );

    void invoke( Activity activity, LifecycleServiceCallback<OfferProvider> callback );

    /**
     * Reports a Boolean outcome through SimpleCallback rather than through the lifecycle callback.
     */
    void showPayoutDialog( Activity activity, SimpleCallback<Boolean> callback );

    boolean canInvoke();

    String getDeepLinkTarget();

    String getDeepLinkValue();
}
