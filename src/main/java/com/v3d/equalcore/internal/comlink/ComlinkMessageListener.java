/*
 * Callbacks for the outcome of a message fetch: no new messages, a list of received messages, or a
 * technical or functional error.
 */
package com.v3d.equalcore.internal.comlink;

import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;

import java.util.List;

public interface ComlinkMessageListener {
    void onNoNewMessages();

    void onMessagesReceived(List<EQMessage> messages);

    void onTechnicalError(EQTechnicalException response);

    void onFunctionalError(EQFunctionalException response);
}
