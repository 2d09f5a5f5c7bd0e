/* Stand-in for the Privonor offerwall SDK (an ad/offerwall service, not rebuilt): init succeeds, the wall is an intent that no screen answers. */
package io.privonor.sdk;

import android.content.Context;
import android.content.Intent;

public final class Privonor {
    private static volatile boolean initialized;

    private Privonor() {
    }

    public static void init(Context context, String sdkKey, Options options, PrivonorInitialisationListener listener) {
        initialized = true;
        listener.onInitialisationFinished();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Intent getOfferwallIntent(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Privonor is not initialised");
        }
        return new Intent("io.privonor.sdk.OFFERWALL").setPackage(context.getPackageName());
    }

    /** The stand-in runs no process of its own. */
    public static boolean isPrivonorProcess() {
        return false;
    }

    public static final class Options {
        String userId;
        PrivonorParams params;

        public Options setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Options setParams(PrivonorParams params) {
            this.params = params;
            return this;
        }
    }
}
