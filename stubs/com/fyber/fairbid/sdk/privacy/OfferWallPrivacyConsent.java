/* Stand-in for the FairBid offer wall SDK (an ad service, not served here): only the members the offer wall handler calls. */
package com.fyber.fairbid.sdk.privacy;

public abstract class OfferWallPrivacyConsent {
    public static final class GDPR extends OfferWallPrivacyConsent {
        public final boolean granted;

        public GDPR(boolean granted) {
            this.granted = granted;
        }
    }
}
