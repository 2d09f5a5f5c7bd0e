/*
 * Radio bearers in alphabetical order; UNKNOWN does not come first, unlike most enums here, so its
 * ordinal is 18.
 */
package com.v3d.equalcore.external.manager.result.enums;

public enum EQRadioBearer {
    CDMA,
    DUAL_CARRIER,
    EDGE,
    EHRPD,
    EVDO_0,
    EVDO_A,
    EVDO_B,
    GPRS,
    GSM,
    HSDPA,
    HSPA,
    HSPAP,
    HSUPA,
    IDEN,
    LTE,
    LTE_A,
    NR,
    UMTS,
    UNKNOWN,
    _1xRTT
}
