/*
 * Contract for a single offer. It is itself an OfferProvider and adds placement, key, review and
 * currency details plus a reward request. getPoints, getType and initialize are redeclared with
 * the same signatures as in OfferProvider.
 */
package com.misarel.offer.api;

import android.app.Activity;

import com.misarel.sdk.api.util.LifecycleServiceCallback;

import java.math.BigDecimal;

public interface Offer extends OfferProvider
{
    Integer getQuality();

    @Deprecated
    LegacyOfferType getOfferType();

    String getLink();

    String getPlacementId();

    String getValidationKey();

    String getSdkKey();

    Integer getMinutes();

    Integer getReviews();

    String getReviewText();

    Integer getReviewScore();

    void setReviewScore( Integer reviewScore );

    void setReviewText( String reviewText );

    @Override
    BigDecimal getPoints();

    @Override
    Type getType();

    Integer getCurrencyId();

    String getProgramHandler();

    String getProgram();

    /**
     * Takes the point amount as a String rather than as a number.
     */
    void requestReward( String currencyPoints );

    @Override
    void initialize( Activity activity, LifecycleServiceCallback<OfferProvider> callback );
}
