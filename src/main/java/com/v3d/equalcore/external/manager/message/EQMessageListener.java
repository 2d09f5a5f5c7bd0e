/*
 * Result of a message check: a list of messages, none new, or an EQError.
 */
package com.v3d.equalcore.external.manager.message;

import com.v3d.equalcore.external.exception.EQError;

import java.util.List;

/**
 * Told of the outcome of a message check.
 */
public interface EQMessageListener {

    void onMessagesReceived(List<EQMessage> messages);

    void onNoNewMessages();

    void onFailed(EQError error);
}
