/* Stand-in for Google Play services' status (a device service that is not here): only the members the app calls. */
package com.google.android.gms.common.api;

import java.io.Serializable;

/**
 * Serializable here, whereas Play services' Status is Parcelable.
 */
public final class Status implements Serializable {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
