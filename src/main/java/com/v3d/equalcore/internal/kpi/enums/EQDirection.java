package com.v3d.equalcore.internal.kpi.enums;

/**
 * Direction of a call, a message or a transfer.
 */
public enum EQDirection {
    UNKNOWN(-1, -1),
    INCOMING(0, 0),
    OUTGOING(1, 1);

    /** Code of a call or message direction */
    private final int mKey;
    /** Code of a data transfer direction (0 download, 1 upload) */
    private final int mDataKey;

    EQDirection(int key, int dataKey) {
        mKey = key;
        mDataKey = dataKey;
    }

    public int getKey() {
        return mKey;
    }

    public int getDataKey() {
        return mDataKey;
    }
}
