/*
 * Ties each message type to its provider authority path; MMS, with the path "mms", is the only
 * type.
 */
package com.v3d.equalcore.internal.provider.impl.mms.enums;

/**
 * Message types of the telephony content provider, by authority
 */
public enum MessageType {
    MMS("mms");

    private final String mPath;

    MessageType(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
