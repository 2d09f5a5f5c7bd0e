package com.v3d.equalcore.internal.spooler;

/**
 * Outcome of handling a sent spooler file
 */
class SendResult {
    /**
     * Flag set by SpoolerResponseHandler for each handled spooler file.
     */
    private final boolean retryLater;

    SendResult(boolean retryLater) {
        this.retryLater = retryLater;
    }

    boolean getRetryLater() {
        return retryLater;
    }
}
