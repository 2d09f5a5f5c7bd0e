/* Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only the members the rewarded video offer calls. */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    /**
     * The domain is dropped here, unlike the SDK, which keeps it.
     */
    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
