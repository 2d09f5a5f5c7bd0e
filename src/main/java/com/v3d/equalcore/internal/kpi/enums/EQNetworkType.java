/*
 * Gives each network technology a numeric key, a detailed generation (norm) and a display label,
 * all fixed at declaration. getGeneration does not use the stored norm. It delegates to
 * EnumConverter.NetworkTypeConverter, so the coarse generation comes from that converter.
 */
package com.v3d.equalcore.internal.kpi.enums;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.utils.EnumConverter;

/**
 * Network technology (bearer). The key is Android's TelephonyManager network type where it has
 * one (EnumConverter.NetworkTypeConverter reads it back); WIFI, the generic TYPE_xG values and
 * UNSUPPORTED have keys of their own.
 */
public enum EQNetworkType {
    /**
     * Keys must stay unique across constants, because the key is what turns a stored or platform
     * value back into a constant. No constant has key 19.
     */
    UNKNOWN(0, EQNetworkDetailedGeneration.UNKNOWN, "Unknown"),
    GPRS(1, EQNetworkDetailedGeneration.NORM_2G, "GPRS"),
    EDGE(2, EQNetworkDetailedGeneration.NORM_2GP, "EDGE"),
    UMTS(3, EQNetworkDetailedGeneration.NORM_3G, "UMTS"),
    CDMA(4, EQNetworkDetailedGeneration.NORM_3G, "CDMA"),
    EVDO_0(5, EQNetworkDetailedGeneration.NORM_3G, "EVDO rev. 0"),
    EVDO_A(6, EQNetworkDetailedGeneration.NORM_3G, "EVDO rev. A"),
    _1xRTT(7, EQNetworkDetailedGeneration.NORM_3G, "1xRTT"),
    HSDPA(8, EQNetworkDetailedGeneration.NORM_3GP, "HSDPA"),
    HSUPA(9, EQNetworkDetailedGeneration.NORM_3GP, "HSUPA"),
    HSPA(10, EQNetworkDetailedGeneration.NORM_3GP, "HSPA"),
    IDEN(11, EQNetworkDetailedGeneration.NORM_3G, "iDEN"),
    EVDO_B(12, EQNetworkDetailedGeneration.NORM_3G, "EVDO rev. B"),
    LTE(13, EQNetworkDetailedGeneration.NORM_4G, "LTE"),
    EHRPD(14, EQNetworkDetailedGeneration.NORM_3G, "eHRPD"),
    HSPAP(15, EQNetworkDetailedGeneration.NORM_3GP, "HSPA+"),
    GSM(16, EQNetworkDetailedGeneration.NORM_GSM, "GSM"),
    TD_SCDMA(17, EQNetworkDetailedGeneration.NORM_3G, "TD-SCDMA"),
    /**
     * IWLAN has a telephony key, but its norm is WIFI, so grouping by norm places it with WIFI
     * (key 100).
     */
    IWLAN(18, EQNetworkDetailedGeneration.WIFI, "IWLAN"),
    NR(20, EQNetworkDetailedGeneration.NORM_5G, "NR"),
    DUAL_CARRIER(30, EQNetworkDetailedGeneration.NORM_3GP, "DC-HSPA+"),
    LTE_A(31, EQNetworkDetailedGeneration.NORM_4GP, "LTE-A"),
    /**
     * GSM_RAT and GSM share NORM_GSM but differ in key: 116 against 16.
     */
    GSM_RAT(116, EQNetworkDetailedGeneration.NORM_GSM, "GSM RAT"),
    /**
     * The last digit of each generic key matches its label: 102 for 2G up to 105 for 5G.
     */
    TYPE_2G(102, EQNetworkDetailedGeneration.NORM_2G, "2G"),
    TYPE_3G(103, EQNetworkDetailedGeneration.NORM_3G, "3G"),
    TYPE_4G(104, EQNetworkDetailedGeneration.NORM_4G, "4G"),
    TYPE_5G(105, EQNetworkDetailedGeneration.NORM_5G, "5G"),
    WIFI(100, EQNetworkDetailedGeneration.WIFI, "WiFi"),
    /**
     * The negative key keeps UNSUPPORTED apart from every real type. Its norm is UNKNOWN, the same
     * as the UNKNOWN constant, so the two group together by norm.
     */
    UNSUPPORTED(-1, EQNetworkDetailedGeneration.UNKNOWN, "Unsupported");

    private final int mKey;
    private final EQNetworkDetailedGeneration mNorm;
    private final String mLabel;

    EQNetworkType(int key, EQNetworkDetailedGeneration norm, String label) {
        mKey = key;
        mNorm = norm;
        mLabel = label;
    }

    public int getKey() {
        return mKey;
    }

    public EQNetworkDetailedGeneration getNorm() {
        return mNorm;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Computed on each call rather than stored, so changes in the converter apply without touching
     * these constants.
     */
    public EQNetworkGeneration getGeneration() {
        return EnumConverter.NetworkTypeConverter.networkTypeToGeneration(this);
    }
}
