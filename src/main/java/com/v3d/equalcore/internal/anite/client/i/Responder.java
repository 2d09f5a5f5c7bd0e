package com.v3d.equalcore.internal.anite.client.i;

import androidx.annotation.NonNull;

/**
 * Responder for requests
 *
 */
public interface Responder {
    /**
     * Send a response
     *
     * @param requestHandler RequestHandler that initiates the response.
     * @param status Response status
     * @param response Response body.
     */
    void send(@NonNull RequestHandler requestHandler, int status, @NonNull String response);
}
