/* Stand-in for the Privonor offerwall SDK (an ad/offerwall service, not rebuilt): its initialisation callback. */
package io.privonor.sdk;

public interface PrivonorInitialisationListener {
    void onInitialisationFinished();

    void onInitialisationError(Exception e);
}
