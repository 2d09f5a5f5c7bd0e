/*
 * The outcome callback of a ticket operation: success with no payload, or failure with an EQError.
 */
package com.v3d.equalcore.external.manager.ticket.listener;

import com.v3d.equalcore.external.exception.EQError;

/**
 * Told of the outcome of a ticket operation.
 */
public interface EQTicketManagerCompletionCallback {

    void onSuccess();

    void onFailure(EQError error);
}
