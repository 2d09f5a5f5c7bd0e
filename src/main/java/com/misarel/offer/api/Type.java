/*
 * Offer categories, each mapped to one LegacyOfferType, which getLegacyType returns.
 */
package com.misarel.offer.api;

public enum Type
{
    /**
     * HOME_CAROUSSEL and USER_CHALLENGES share OFFER_USER_CHALLENGE, so a legacy type cannot be
     * mapped back to a single Type.
     */
    SURVEYS( LegacyOfferType.OFFER_SURVEY ), REWARDED_VIDEOS( LegacyOfferType.OFFER_REWARDED_VIDEO ), OFFERWALLS( LegacyOfferType.OFFER_OFFERWALL ), USER_REWARDS( LegacyOfferType.OFFER_USER_REWARD ), USER_FEEDBACK( LegacyOfferType.OFFER_USER_FEEDBACK ), USER_CHALLENGES( LegacyOfferType.OFFER_USER_CHALLENGE ), HOME_CAROUSSEL( LegacyOfferType.OFFER_USER_CHALLENGE ), REDIRECTS( LegacyOfferType.OFFER_REDIRECTS );

    private LegacyOfferType legacyType;

    public LegacyOfferType getLegacyType()
    {
        return legacyType;
    }

    Type( LegacyOfferType legacyType )
    {
        this.legacyType = legacyType;
    }
}
