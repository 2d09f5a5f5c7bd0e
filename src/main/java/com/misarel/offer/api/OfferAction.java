/*
 * Names the two requested changes: starting or cancelling an offer.
 */
package com.misarel.offer.api;

/**
 * The action that POST /offers applies to a server-tracked offer.
 */
public enum OfferAction
{
    OFFER_START, OFFER_CANCEL
}
