/* Stand-in for the FairBid offer wall SDK (an ad service, not served here): only the members the offer wall handler calls. */
package com.fyber.fairbid.ads.offerwall;

public enum OfferWallError {
    NOT_STARTED
}
