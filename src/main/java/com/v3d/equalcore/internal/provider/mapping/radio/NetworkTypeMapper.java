/*
 * Resolves a KPI network type from two optional radio readings. The precise radio technology wins,
 * and the coarse generation is the fallback. Each switch returns as soon as it matches, so
 * generation is read only when the technology is null or has no case. When both are null, or
 * neither matches, the result is UNKNOWN.
 */
package com.v3d.equalcore.internal.provider.mapping.radio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.radio.radio.model.Generation;
import com.v3d.android.library.radio.radio.model.NetworkType;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;

/**
 * Convert NetworkType to EQNetworkType
 */
public class NetworkTypeMapper {

    /**
     * @param networkType can be null, he means
     *                    "generation will be used"
     * @param generation  generation
     * @return can return EQNetworkType.UNKNOWN
     */
    @NonNull
    public static EQNetworkType toEqNetworkType(
            @Nullable NetworkType networkType,
            @Nullable Generation generation) {

        // With LTE and GENERATION_5G the result is LTE, not TYPE_5G. With a null type and
        // GENERATION_4G the result is TYPE_4G.
        if (null != networkType) {

            switch (networkType) {
                case NETWORK_TYPE_GPRS:
                    return EQNetworkType.GPRS;
                case NETWORK_TYPE_EDGE:
                    return EQNetworkType.EDGE;
                case NETWORK_TYPE_UMTS:
                    return EQNetworkType.UMTS;
                case NETWORK_TYPE_CDMA:
                    return EQNetworkType.CDMA;
                case NETWORK_TYPE_EVDO_0:
                    return EQNetworkType.EVDO_0;
                case NETWORK_TYPE_EVDO_A:
                    return EQNetworkType.EVDO_A;
                // The target constant starts with an underscore because a Java identifier cannot
                // begin with a digit.
                case NETWORK_TYPE_1xRTT:
                    return EQNetworkType._1xRTT;
                case NETWORK_TYPE_HSDPA:
                    return EQNetworkType.HSDPA;
                case NETWORK_TYPE_HSUPA:
                    return EQNetworkType.HSUPA;
                case NETWORK_TYPE_HSPA:
                    return EQNetworkType.HSPA;
                case NETWORK_TYPE_IDEN:
                    return EQNetworkType.IDEN;
                case NETWORK_TYPE_EVDO_B:
                    return EQNetworkType.EVDO_B;
                case NETWORK_TYPE_LTE:
                    return EQNetworkType.LTE;
                case NETWORK_TYPE_EHRPD:
                    return EQNetworkType.EHRPD;
                case NETWORK_TYPE_HSPAP:
                    return EQNetworkType.HSPAP;
                case NETWORK_TYPE_GSM:
                    return EQNetworkType.GSM;
                case NETWORK_TYPE_TD_SCDMA:
                    return EQNetworkType.TD_SCDMA;
                case NETWORK_TYPE_IWLAN:
                    return EQNetworkType.IWLAN;
                // The library's carrier-aggregation LTE type is reported as LTE_A.
                case NETWORK_TYPE_LTE_CA:
                    return EQNetworkType.LTE_A;
                case NETWORK_TYPE_NR:
                    return EQNetworkType.NR;
            }
        }

        // This is reached when the type is null or has no case above, because the first switch has
        // no default.
        if (null != generation) {

            switch (generation) {
                case GENERATION_2G:
                    return EQNetworkType.TYPE_2G;
                case GENERATION_3G:
                    return EQNetworkType.TYPE_3G;
                case GENERATION_4G:
                    return EQNetworkType.TYPE_4G;
                case GENERATION_5G:
                    return EQNetworkType.TYPE_5G;
            }
        }

        // This is reached when the generation is null or unmatched, for example a null type
        // together with a null generation.
        return EQNetworkType.UNKNOWN;
    }
}
