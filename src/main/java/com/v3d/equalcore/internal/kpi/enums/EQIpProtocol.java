/*
 * Pairs each IP version with its number, and gives UNKNOWN a null code that callers must handle
 * before unboxing.
 */
package com.v3d.equalcore.internal.kpi.enums;

/**
 * Version of the IP protocol of an address.
 */
public enum EQIpProtocol {
    UNKNOWN(null),
    VERSION_4(4),
    VERSION_6(6);

    /** Version number, null when unknown */
    private final Integer mCode;

    EQIpProtocol(Integer code) {
        mCode = code;
    }

    public Integer getCode() {
        return mCode;
    }
}
