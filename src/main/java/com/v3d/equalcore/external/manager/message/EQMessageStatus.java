/*
 * Four read states in a fixed order, which matters because keys are ordinals.
 */
package com.v3d.equalcore.external.manager.message;

/**
 * Read status of a message; its key, stored with the message, is its ordinal.
 */
public enum EQMessageStatus {
    MESSAGE_NEW_STATUS,
    MESSAGE_NOT_READ_STATUS,
    MESSAGE_READ_STATUS,
    MESSAGE_DELETED_STATUS;

    public int getKey() {
        // Example: MESSAGE_READ_STATUS returns 2.
        return ordinal();
    }
}
