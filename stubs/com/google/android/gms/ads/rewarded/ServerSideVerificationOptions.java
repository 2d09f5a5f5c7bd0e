/* Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only the members the rewarded video offer calls. */
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    private ServerSideVerificationOptions() {
    }

    public static class Builder {
        /**
         * The user ID is dropped here, while the Mobile Ads SDK passes it on in its server-side
         * reward callback.
         */
        public Builder setUserId(String userId) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
