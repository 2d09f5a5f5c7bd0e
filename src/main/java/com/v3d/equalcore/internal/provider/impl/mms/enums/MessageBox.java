/*
 * Maps each MMS box to its provider path and to the direction its messages count as; Outbox and
 * Sent both count as outgoing.
 */
package com.v3d.equalcore.internal.provider.impl.mms.enums;

import com.v3d.equalcore.internal.kpi.enums.EQDirection;

/**
 * MMS boxes of the telephony content provider, with their path and the direction of their messages
 */
public enum MessageBox {
    Inbox("inbox", EQDirection.INCOMING),
    Outbox("outbox", EQDirection.OUTGOING),
    Sent("sent", EQDirection.OUTGOING);

    /**
     * The path segment of the box, such as "inbox".
     */
    private final String mPath;

    private final EQDirection mDirection;

    MessageBox(String path, EQDirection direction) {
        mPath = path;
        mDirection = direction;
    }

    public String getPath() {
        return mPath;
    }

    public EQDirection getDirection() {
        return mDirection;
    }
}
