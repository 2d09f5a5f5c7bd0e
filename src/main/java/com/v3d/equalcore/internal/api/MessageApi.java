/*
 * Registers a comlink message listener and marks an EQMessage as read; both may throw
 * IllegalArgumentException.
 */
package com.v3d.equalcore.internal.api;

import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.internal.comlink.ComlinkMessageListener;

public interface MessageApi extends Api {
    void addMessage(ComlinkMessageListener listener) throws IllegalArgumentException;

    void setReadMessage(EQMessage msg) throws IllegalArgumentException;
}
