/*
 * Lifecycle states of an offer, each carrying flags for whether the state allows starting or
 * cancelling.
 */
package com.misarel.offer.api;

public enum OfferStatus
{
    NOT_INITIALIZED, NOT_READY, NOT_ELIGIBLE, REJECTED, RECEIVED, REQUEST_FAILED, REQUEST_SUCCESS, NOT_AVAILABLE, AVAILABLE( true, false ), STARTED( true, true ), CANCELED( true, false ), FAILED( true, false ), COMPLETED( true, false ), REWARDED( true, false ), ERROR, CONTENT_SHOW, CONTENT_DISMISSED;

    private boolean canStart;
    private boolean canCancel;
    /**
     * States built with this constructor keep both flags false. Only AVAILABLE, STARTED, CANCELED,
     * FAILED, COMPLETED and REWARDED can start, and only STARTED can cancel.
     */
    OfferStatus()
    {
    }
    OfferStatus( boolean canStart, boolean canCancel )
    {
        this.canStart = canStart;
        this.canCancel = canCancel;
    }

    public boolean canStart()
    {
        return canStart;
    }

    public boolean canCancel()
    {
        return canCancel;
    }
}
