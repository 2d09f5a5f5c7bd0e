package com.v3d.equalcore.internal.anite.client.i;

import androidx.annotation.NonNull;

/**
 * Request handler.
 *
 */
public interface RequestHandler {

    /**
     * Handle a request on the responder provided.
     * @param responder Responder to send the response.
     */
    void handle(@NonNull Responder responder);
}
