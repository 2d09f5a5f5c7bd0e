/*
 * Maps each direction to two integer codes, one for calls and messages and one for data transfers.
 * UNKNOWN carries -1 in both codes.
 */
package com.v3d.equalcore.internal.kpi.enums;

/**
 * Direction of a call, a message or a transfer.
 */
public enum EQDirection {
    UNKNOWN(-1, -1),
    INCOMING(0, 2),
    OUTGOING(1, 1);

    /** Code of a call or message direction */
    private final int mKey;
    /** Code of a data transfer direction (2 download, 1 upload), as the KPI parts and their readers take it */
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
