/* Stand-in for the FairBid offer wall SDK (an ad service, not served here): only the members the offer wall handler calls. */
package com.fyber.fairbid.ads.offerwall;

public interface OfferWallListener {
    void onShow(String placementId);

    void onClose(String placementId);

    void onShowError(String placementId, OfferWallError error);
}
