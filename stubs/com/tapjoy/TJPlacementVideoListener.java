/* Stand-in for the Tapjoy ad network SDK (an ad service, not served here): only the members the offer handlers call. */
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
