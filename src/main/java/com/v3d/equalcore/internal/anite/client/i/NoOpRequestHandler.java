package com.v3d.equalcore.internal.anite.client.i;

import androidx.annotation.NonNull;

/**
 * Request handler that does nothing.
 *
 */
public class NoOpRequestHandler implements RequestHandler {
    /**
     * Never calls the responder, so a request routed here gets no response.
     */
    @Override
    public void handle(@NonNull Responder responder) {
        // Nothing
    }
}
