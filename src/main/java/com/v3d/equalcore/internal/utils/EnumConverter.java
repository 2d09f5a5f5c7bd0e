/*
 * Translates between the SDK's result enums and the integer codes or strings used to store them,
 * and from Android TelephonyManager network types to EQNetworkType. Most ToCode methods return
 * null for a null argument. FromCode methods map an unlisted code to a fallback constant or to
 * null. FromOrdinal methods instead index the enum's values() array directly, so their argument is
 * a declaration-order position and an out-of-range one throws. Nested classes group the converters
 * by domain. radioBearerFromCode, radioBearerToCode and generationLevelFromRadioBearerCode share
 * one numbering, and generationFromCode, generationToCode and detailedGenerationToCode share
 * another.
 */
package com.v3d.equalcore.internal.utils;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.abstractgls.activity.ActivityDetection;
import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQLocationProvider;
import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQRadioBearer;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.external.manager.result.enums.LineType;
import com.v3d.equalcore.external.manager.result.enums.ProximityType;
import com.v3d.equalcore.internal.handsfreedetection.enums.HandsFreeVoiceKit;
import com.v3d.equalcore.internal.kpi.enums.EQActivityType;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;

public class EnumConverter {

    /**
     * Maps each listed status to a fixed code from 0 to 6. A constant without a case gets -1 and a
     * null status gets null, so callers can tell an unset status from one that has no code.
     */
    @Nullable
    public static Integer dataStatusToCode(@Nullable EQDataStatus status) {
        if (status != null) {
            switch (status) {
                case UNKNOWN:
                    return 0;
                case CONNECTING:
                    return 1;
                case CONNECTED:
                    return 2;
                case SUSPENDED:
                    return 3;
                case DISCONNECTING:
                    return 4;
                case DISCONNECTED:
                    return 5;
                case DISABLED_BY_USER:
                    return 6;
                default:
                    return -1;
            }
        }
        return null;
    }

    /**
     * Reverse numbering for a provider code from 0 to 6. value starts as null and there is no
     * default branch, so any other code, such as 7 or -1, returns null rather than UNKNOWN.
     */
    public static EQLocationProvider locationProviderFromCode(int code) {
        EQLocationProvider value = null;
        switch (code) {
            case 0:
                value = EQLocationProvider.UNKNOWN;
                break;
            case 1:
                value = EQLocationProvider.NETWORK;
                break;
            case 2:
                value = EQLocationProvider.GPS;
                break;
            case 3:
                value = EQLocationProvider.GPS_ASSISTED;
                break;
            case 4:
                value = EQLocationProvider.USER;
                break;
            case 5:
                value = EQLocationProvider.CELLREF;
                break;
            case 6:
                value = EQLocationProvider.FUSED;
                break;
        }
        return value;
    }

    /**
     * Codes 0 to 5 and 8 to 10 map one-to-one, and -1 maps to NOT_AVAILABLE. Because status starts
     * as UNKNOWN, the gaps 6 and 7 and any out-of-range code also yield UNKNOWN.
     */
    public static EQLocationStatus locationStatusFromCode(int code) {
        EQLocationStatus status = EQLocationStatus.UNKNOWN;
        switch (code) {
            case 0:
                status = EQLocationStatus.UNKNOWN;
                break;
            case 1:
                status = EQLocationStatus.DISABLE_BY_USER;
                break;
            case 2:
                status = EQLocationStatus.DISABLE_BY_OS;
                break;
            case 3:
                status = EQLocationStatus.DISABLE_BY_SERVER;
                break;
            case 4:
                status = EQLocationStatus.SUCCESS;
                break;
            case 5:
                status = EQLocationStatus.ERROR;
                break;
            case 8:
                status = EQLocationStatus.GPS_ONLY;
                break;
            case 9:
                status = EQLocationStatus.NETWORK_ONLY;
                break;
            case 10:
                status = EQLocationStatus.BOTH;
                break;
            case -1:
                status = EQLocationStatus.NOT_AVAILABLE;
                break;
        }
        return status;
    }

    /**
     * The argument is a position in EQNetworkStatus.values(), that is, declaration order, and not
     * a number from networkStatusToCode. values()[code] throws ArrayIndexOutOfBoundsException for
     * a negative or too-large index before the switch runs. Each case returns the constant it
     * matched, and a constant without a case keeps the initial UNKNOWN.
     */
    public static EQNetworkStatus networkStatusFromOrdinal(int code) {
        EQNetworkStatus network = EQNetworkStatus.UNKNOWN;
        switch (EQNetworkStatus.values()[code]) {
            case UNKNOWN:
                network = EQNetworkStatus.UNKNOWN;
                break;
            case NO_SERVICE:
                network = EQNetworkStatus.NO_SERVICE;
                break;
            case EMERGENCY_ONLY:
                network = EQNetworkStatus.EMERGENCY_ONLY;
                break;
            case SEARCHING:
                network = EQNetworkStatus.SEARCHING;
                break;
            case BUSY:
                network = EQNetworkStatus.BUSY;
                break;
            case HOME_NETWORK:
                network = EQNetworkStatus.HOME_NETWORK;
                break;
            case DENIED:
                network = EQNetworkStatus.DENIED;
                break;
            case ROAMING_INTERNATIONAL:
                network = EQNetworkStatus.ROAMING_INTERNATIONAL;
                break;
            case AIRPLANE:
                network = EQNetworkStatus.AIRPLANE;
                break;
            case ROAMING_NATIONAL:
                network = EQNetworkStatus.ROAMING_NATIONAL;
                break;
            case ROAMING:
                network = EQNetworkStatus.ROAMING;
                break;
        }
        return network;
    }

    /**
     * Same index lookup as networkStatusFromOrdinal: code is a position in EQWiFiStatus.values(),
     * an out-of-range one throws, and a constant without a case comes back as UNKNOWN.
     */
    public static EQWiFiStatus wifiStatusFromOrdinal(int code) {
        EQWiFiStatus wifiStatus = EQWiFiStatus.UNKNOWN;
        switch (EQWiFiStatus.values()[code]) {
            case UNKNOWN:
                wifiStatus = EQWiFiStatus.UNKNOWN;
                break;
            case DISABLED:
                wifiStatus = EQWiFiStatus.DISABLED;
                break;
            case SEARCHING:
                wifiStatus = EQWiFiStatus.SEARCHING;
                break;
            case CONNECTED:
                wifiStatus = EQWiFiStatus.CONNECTED;
                break;
            case DISCONNECTED:
                wifiStatus = EQWiFiStatus.DISCONNECTED;
                break;
        }

        return wifiStatus;
    }

    /**
     * Mirrors locationStatusFromCode. NOT_AVAILABLE and any other constant without a case fall to
     * the default -1, which locationStatusFromCode turns into NOT_AVAILABLE. NOT_AVAILABLE
     * therefore round-trips through -1, while other unlisted constants come back as NOT_AVAILABLE.
     */
    @Nullable
    public static Integer locationStatusToCode(@Nullable EQLocationStatus status) {
        if (status != null) {
            switch (status) {
                case UNKNOWN:
                    return 0;
                case DISABLE_BY_USER:
                    return 1;
                case DISABLE_BY_OS:
                    return 2;
                case DISABLE_BY_SERVER:
                    return 3;
                case SUCCESS:
                    return 4;
                case ERROR:
                    return 5;
                case GPS_ONLY:
                    return 8;
                case NETWORK_ONLY:
                    return 9;
                case BOTH:
                    return 10;
                default:
                    return -1;
            }
        }
        return null;
    }

    /**
     * Codes 0 to 10 follow the order of the cases, with -1 for a constant without a case and null
     * for a null status. networkStatusFromOrdinal takes an index into values() instead of these
     * codes.
     */
    @Nullable
    public static Integer networkStatusToCode(@Nullable EQNetworkStatus status) {
        if (status != null) {
            switch (status) {
                case UNKNOWN:
                    return 0;
                case NO_SERVICE:
                    return 1;
                case EMERGENCY_ONLY:
                    return 2;
                case SEARCHING:
                    return 3;
                case BUSY:
                    return 4;
                case HOME_NETWORK:
                    return 5;
                case DENIED:
                    return 6;
                case ROAMING_INTERNATIONAL:
                    return 7;
                case AIRPLANE:
                    return 8;
                case ROAMING_NATIONAL:
                    return 9;
                case ROAMING:
                    return 10;
                default:
                    return -1;
            }
        }
        return null;
    }

    /**
     * Codes 0 to 4, with -1 for a constant without a case and null for a null status.
     */
    @Nullable
    public static Integer wifiStatusToCode(@Nullable EQWiFiStatus status) {
        if (status != null) {
            switch (status) {
                case UNKNOWN:
                    return 0;
                case DISABLED:
                    return 1;
                case SEARCHING:
                    return 2;
                case CONNECTED:
                    return 3;
                case DISCONNECTED:
                    return 4;
                default:
                    return -1;
            }
        }
        return null;
    }

    /**
     * Unlike the status converters, this switch has no default branch. A kit value without a case
     * leaves the switch and returns null, just like a null argument, while UNKNOWN gives 0.
     */
    public static Integer handsFreeKitToCode(@Nullable HandsFreeVoiceKit rawHandsfree) {
        if (rawHandsfree != null) {
            switch (rawHandsfree) {
                case UNKNOWN:
                    return 0;
                case NO_KIT:
                    return 1;
                case KIT_DETECTED:
                    return 2;
            }
        }
        return null;
    }

    /**
     * Same pattern as handsFreeKitToCode: codes 0 to 2, and null both for a null status and for
     * any constant without a case.
     */
    @Nullable
    public static Integer handsFreeVoiceStatusToCode(@Nullable HandsFreeVoiceStatus status) {
        if (status != null) {
            switch (status) {
                case UNKNOWN:
                    return 0;
                case WITHOUT_VOICE_CALL:
                    return 1;
                case DURING_VOICE_CALL:
                    return 2;
            }
        }
        return null;
    }

    /**
     * UNKNOWKN gives 0, NEAR gives 1 and FAR gives 2. Anything else, including null, returns null
     * because the switch has no default.
     */
    @Nullable
    public static Integer proximityToCode(@Nullable ProximityType status) {
        if (status != null) {
            switch (status) {
                case UNKNOWKN:
                    return 0;
                case NEAR:
                    return 1;
                case FAR:
                    return 2;
            }
        }
        return null;
    }

    /**
     * Codes 0 to 5 follow the order of the cases. There is no default branch, so a null type or a
     * constant without a case returns null.
     */
    @Nullable
    public static Integer handsFreeTypeToCode(@Nullable HandsFreeType handsFreeType) {
        if (handsFreeType != null) {
            switch (handsFreeType) {
                case UNKNOWN:
                    return 0;
                case NONE:
                    return 1;
                case WIRED_HEADSET:
                    return 2;
                case BLUETOOTH_HEADSET:
                    return 3;
                case SPEAKER:
                    return 4;
                case BLUETOOTH_A2DP:
                    return 5;
            }
        }
        return null;
    }

    /**
     * Returns HandsFreeType.values()[code] directly. code is a declaration-order index, not a
     * number from handsFreeTypeToCode, and an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static class HandsFreeTypeConverter {
        public static HandsFreeType handsFreeTypeFromOrdinal(int code) {
            return HandsFreeType.values()[code];
        }
    }

    /**
     * Codes 0 to 5, with -1 for a constant without a case and null for a null status.
     */
    @Nullable
    public static Integer simStatusToCode(@Nullable EQSimStatus status) {
        if (status != null) {
            switch (status) {
                case UNKNOWN:
                    return 0;
                case ABSENT:
                    return 1;
                case NETWORK_LOCKED:
                    return 2;
                case PIN_REQUIRE:
                    return 3;
                case PUK_REQUIRE:
                    return 4;
                case READY:
                    return 5;
                default:
                    return -1;
            }
        }
        return null;
    }

    /**
     * Several types share a code: XDSL and ADSL both give 50, FTTH and FTTLA both give 70, and
     * UNKNOWN and unlisted constants both give 0. Only a null lineType returns null.
     */
    @Nullable
    public static Integer lineTypeToCode(@Nullable LineType lineType) {
        if (lineType != null) {
            switch (lineType) {
                case UNKNOWN:
                    return 0;
                case XDSL:
                    return 50;
                case ADSL:
                    return 50;
                case ADSL2:
                    return 51;
                case ADSL2PLUS:
                    return 52;
                case FTTH:
                    return 70;
                case FTTLA:
                    return 70;
                case VDSL:
                    return 60;
                case VDSL2:
                    return 61;
                default:
                    return 0;
            }
        }
        return null;
    }

    /**
     * Reverse lookup over the distinct codes. Because codes are shared, XDSL goes to 50 and comes
     * back as ADSL, and FTTLA goes to 70 and comes back as FTTH. Any code not listed, including 0
     * and -1, yields UNKNOWN.
     */
    public static LineType lineTypeFromCode(@NonNull int code) {
        switch (code) {
            case 50:
                return LineType.ADSL;
            case 51:
                return LineType.ADSL2;
            case 52:
                return LineType.ADSL2PLUS;
            case 60:
                return LineType.VDSL;
            case 61:
                return LineType.VDSL2;
            case 70:
                return LineType.FTTH;
            default:
                return LineType.UNKNOWN;
        }
    }

    public static class ActivityTypeConverter {

        /**
         * ON_BICYCLE is the only listed type whose name changes, becoming IN_BICYCLE. Any unlisted
         * type falls to UNKNOWN, and a null argument throws NullPointerException, as any switch on
         * a null enum does.
         */
        public static EQActivityType toEQActivityType(ActivityDetection.ActivityType activityType) {
            switch (activityType) {

                case TILTING:
                    return EQActivityType.TILTING;
                case ON_FOOT:
                    return EQActivityType.ON_FOOT;
                case IN_VEHICLE:
                    return EQActivityType.IN_VEHICLE;
                case ON_BICYCLE:
                    return EQActivityType.IN_BICYCLE;
                case STILL:
                    return EQActivityType.STILL;
                case WALKING:
                    return EQActivityType.WALKING;
                case RUNNING:
                    return EQActivityType.RUNNING;
                default:
                    return EQActivityType.UNKNOWN;
            }
        }
    }

    public static class ActivityTypeIndexConverter {

        /**
         * code is a declaration-order position in EQActivityType.values(), and an out-of-range one
         * throws before the switch. Every case returns the constant it matched, so for listed
         * constants the result equals values()[code].
         */
        public static EQActivityType activityTypeFromOrdinal(int code) {
            EQActivityType activityType = EQActivityType.UNKNOWN;
            switch (EQActivityType.values()[code]) {
                case IN_BICYCLE:
                    activityType = EQActivityType.IN_BICYCLE;
                    break;
                case IN_VEHICLE:
                    activityType = EQActivityType.IN_VEHICLE;
                    break;
                case ON_FOOT:
                    activityType = EQActivityType.ON_FOOT;
                    break;
                case RUNNING:
                    activityType = EQActivityType.RUNNING;
                    break;
                case STILL:
                    activityType = EQActivityType.STILL;
                    break;
                case TILTING:
                    activityType = EQActivityType.TILTING;
                    break;
                case UNKNOWN:
                    activityType = EQActivityType.UNKNOWN;
                    break;
                case WALKING:
                    activityType = EQActivityType.WALKING;
                    break;
            }
            return activityType;
        }
    }

    /**
     * Converts raw Android network types, radio bearer codes and network types into one another
     * and into generations.
     */
    public static class NetworkTypeConverter {

        /**
         * From {@link TelephonyManager} to {@link EQNetworkType}
         */
        public static EQNetworkType networkTypeFromCode(int rawNetworkType) {

            // WIFI exception
            if (rawNetworkType == EQNetworkType.WIFI.getKey()) {
                return EQNetworkType.WIFI;
            }

            // The WIFI key is tested before this switch, so it wins even if it equals one of the
            // case values. Java requires distinct case labels, so the literal cases 16, 17, 20, 30
            // and 31 cannot repeat a TelephonyManager constant above. Any value not listed gives
            // UNSUPPORTED, which is separate from the UNKNOWN returned for NETWORK_TYPE_UNKNOWN.
            switch (rawNetworkType) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return EQNetworkType.UNKNOWN;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return EQNetworkType.GPRS;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return EQNetworkType.EDGE;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return EQNetworkType.UMTS;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return EQNetworkType.CDMA;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return EQNetworkType.EVDO_0;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return EQNetworkType.EVDO_A;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return EQNetworkType._1xRTT;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return EQNetworkType.HSDPA;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return EQNetworkType.HSUPA;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return EQNetworkType.HSPA;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return EQNetworkType.IDEN;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return EQNetworkType.EVDO_B;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return EQNetworkType.LTE;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return EQNetworkType.EHRPD;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return EQNetworkType.HSPAP;
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return EQNetworkType.IWLAN;
                case 16:
                    return EQNetworkType.GPRS;
                case 30:
                    return EQNetworkType.DUAL_CARRIER;
                case 31:
                    return EQNetworkType.LTE_A;
                case 17:
                    return EQNetworkType.TD_SCDMA;
                case 20:
                    return EQNetworkType.NR;
                default:
                    return EQNetworkType.UNSUPPORTED;
            }
        }

        /**
         * Radio bearer codes use their own numbering: 16 is GSM here, whereas networkTypeFromCode
         * maps a raw 16 to GPRS, and NR is 80 rather than 20. Codes 17 to 29, 32 to 79, negatives
         * and any other unlisted value return null instead of UNKNOWN.
         */
        @Nullable
        public static EQRadioBearer radioBearerFromCode(int code) {
            switch (code) {
                case 0:
                    return EQRadioBearer.UNKNOWN;
                case 1:
                    return EQRadioBearer.GPRS;
                case 2:
                    return EQRadioBearer.EDGE;
                case 3:
                    return EQRadioBearer.UMTS;
                case 4:
                    return EQRadioBearer.CDMA;
                case 5:
                    return EQRadioBearer.EVDO_0;
                case 6:
                    return EQRadioBearer.EVDO_A;
                case 7:
                    return EQRadioBearer._1xRTT;
                case 8:
                    return EQRadioBearer.HSDPA;
                case 9:
                    return EQRadioBearer.HSUPA;
                case 10:
                    return EQRadioBearer.HSPA;
                case 11:
                    return EQRadioBearer.IDEN;
                case 12:
                    return EQRadioBearer.EVDO_B;
                case 13:
                    return EQRadioBearer.LTE;
                case 14:
                    return EQRadioBearer.EHRPD;
                case 15:
                    return EQRadioBearer.HSPAP;
                case 16:
                    return EQRadioBearer.GSM;
                case 30:
                    return EQRadioBearer.DUAL_CARRIER;
                case 31:
                    return EQRadioBearer.LTE_A;
                case 80:
                    return EQRadioBearer.NR;
                default:
                    return null;
            }
        }

        /**
         * Reverse of radioBearerFromCode, returning a primitive, so a null bearer gives -1 rather
         * than null. GSM has no case, so radioBearerFromCode(16) yields GSM but
         * radioBearerToCode(GSM) yields -1, as does any other constant without a case.
         */
        public static int radioBearerToCode(@Nullable EQRadioBearer bearer) {
            if (bearer != null) {
                switch (bearer) {
                    case UNKNOWN:
                        return 0;
                    case GPRS:
                        return 1;
                    case EDGE:
                        return 2;
                    case UMTS:
                        return 3;
                    case CDMA:
                        return 4;
                    case EVDO_0:
                        return 5;
                    case EVDO_A:
                        return 6;
                    case _1xRTT:
                        return 7;
                    case HSDPA:
                        return 8;
                    case HSUPA:
                        return 9;
                    case HSPA:
                        return 10;
                    case IDEN:
                        return 11;
                    case EVDO_B:
                        return 12;
                    case LTE:
                        return 13;
                    case EHRPD:
                        return 14;
                    case HSPAP:
                        return 15;
                    case DUAL_CARRIER:
                        return 30;
                    case LTE_A:
                        return 31;
                    case NR:
                        return 80;
                }
            }
            return -1;
        }

        /**
         * Collapses detailed network types into generations, putting CDMA, _1xRTT and IDEN under
         * NORM_3G. IWLAN, UNSUPPORTED, UNKNOWN and other unlisted types fall to UNKNOWN. A null
         * type throws NullPointerException from the switch.
         */
        public static EQNetworkGeneration networkTypeToGeneration(@NonNull EQNetworkType networkType) {
            switch (networkType) {
                case GSM:
                case GSM_RAT:
                    return EQNetworkGeneration.NORM_GSM;
                case TYPE_2G:
                case GPRS:
                case EDGE:
                    return EQNetworkGeneration.NORM_2G;
                case UMTS:
                case CDMA:
                case EVDO_0:
                case EVDO_A:
                case _1xRTT:
                case HSDPA:
                case HSUPA:
                case HSPA:
                case IDEN:
                case EVDO_B:
                case EHRPD:
                case HSPAP:
                case TD_SCDMA:
                case DUAL_CARRIER:
                case TYPE_3G:
                    return EQNetworkGeneration.NORM_3G;
                case LTE:
                case LTE_A:
                case TYPE_4G:
                    return EQNetworkGeneration.NORM_4G;
                case NR:
                case TYPE_5G:
                    return EQNetworkGeneration.NORM_5G;
                case WIFI:
                    return EQNetworkGeneration.WIFI;
                default:
                    return EQNetworkGeneration.UNKNOWN;
            }
        }

        /**
         * Generation level of a radio bearer code: 0 unknown, 1 for 2G, 2 for 3G, 3 for 4G, 4 for 5G.
         */
        public static int generationLevelFromRadioBearerCode(int code) {
            // Uses the numbering of radioBearerToCode. The grouping differs from
            // networkTypeToGeneration: codes 4, 7 and 11 (CDMA, _1xRTT, IDEN) are level 1 here,
            // while that method puts those types in NORM_3G. For example, 30 gives 2, 31 gives 3,
            // and 0 or any unlisted code gives 0.
            switch (code) {
                case 1:
                case 2:
                case 4:
                case 7:
                case 11:
                case 16:
                    return 1;
                case 3:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                case 30:
                    return 2;
                case 13:
                case 31:
                    return 3;
                case 80:
                    return 4;
                default:
                    return 0;
            }
        }
    }

    public static class NetworkGenerationConverter {

        /**
         * Despite the name, compares code with each EQNetworkType's getKey() in declaration order
         * and returns the first match's getGeneration(). No match yields UNKNOWN, and every call
         * scans values() linearly.
         */
        public static EQNetworkGeneration networkTypeToGenerationByOrdinal(int code) {
            for (EQNetworkType eqType : EQNetworkType.values()) {
                if (eqType.getKey() == code) return eqType.getGeneration();
            }

            return EQNetworkGeneration.UNKNOWN;
        }

        /**
         * 100 is WIFI and 101 to 106 are the cellular generations, with 102 unused. 102 and any
         * other code give UNKNOWN, and generationToCode produces the same numbers.
         */
        @NonNull
        public static EQNetworkGeneration generationFromCode(int code) {
            switch (code) {
                case 101:
                    return EQNetworkGeneration.NORM_GSM;
                case 103:
                    return EQNetworkGeneration.NORM_2G;
                case 104:
                    return EQNetworkGeneration.NORM_3G;
                case 105:
                    return EQNetworkGeneration.NORM_4G;
                case 106:
                    return EQNetworkGeneration.NORM_5G;
                case 100:
                    return EQNetworkGeneration.WIFI;
                default:
                    return EQNetworkGeneration.UNKNOWN;
            }
        }

        /**
         * code is a position in EQNetworkGeneration.values(), and an out-of-range value throws
         * before the switch. The UNKNOWN case and the default both return UNKNOWN.
         */
        public static EQNetworkGeneration generationFromOrdinal(int code) {
            switch (EQNetworkGeneration.values()[code]) {
                case NORM_GSM:
                    return EQNetworkGeneration.NORM_GSM;
                case NORM_2G:
                    return EQNetworkGeneration.NORM_2G;
                case NORM_3G:
                    return EQNetworkGeneration.NORM_3G;
                case NORM_4G:
                    return EQNetworkGeneration.NORM_4G;
                case NORM_5G:
                    return EQNetworkGeneration.NORM_5G;
                case WIFI:
                    return EQNetworkGeneration.WIFI;
                case UNKNOWN:
                    return EQNetworkGeneration.UNKNOWN;
                default:
                    return EQNetworkGeneration.UNKNOWN;
            }
        }

        /**
         * Reverse of generationFromCode. UNKNOWN and any constant without a case give 0, which
         * generationFromCode maps back to UNKNOWN. A null generation throws NullPointerException
         * from the switch.
         */
        public static int generationToCode(EQNetworkGeneration generation) {
            switch (generation) {
                case NORM_GSM:
                    return 101;
                case NORM_2G:
                    return 103;
                case NORM_3G:
                    return 104;
                case NORM_4G:
                    return 105;
                case NORM_5G:
                    return 106;
                case WIFI:
                    return 100;
                default:
                    return 0;
            }
        }

        /**
         * Matching is exact but case-insensitive, so "4G" gives NORM_4G while "4g+" or " 4g" give
         * UNKNOWN. A null str also yields UNKNOWN, because equalsIgnoreCase returns false for
         * null.
         */
        public static EQNetworkDetailedGeneration detailedGenerationFromString(String str) {
            if ("2g".equalsIgnoreCase(str)) {
                return EQNetworkDetailedGeneration.NORM_2G;
            } else if ("2gp".equalsIgnoreCase(str)) {
                return EQNetworkDetailedGeneration.NORM_2GP;
            } else if ("3g".equalsIgnoreCase(str)) {
                return EQNetworkDetailedGeneration.NORM_3G;
            } else if ("3gp".equalsIgnoreCase(str)) {
                return EQNetworkDetailedGeneration.NORM_3GP;
            } else if ("4g".equalsIgnoreCase(str)) {
                return EQNetworkDetailedGeneration.NORM_4G;
            } else if ("4gp".equalsIgnoreCase(str)) {
                return EQNetworkDetailedGeneration.NORM_4GP;
            } else if ("5g".equalsIgnoreCase(str)) {
                return EQNetworkDetailedGeneration.NORM_5G;
            } else if ("wifi".equalsIgnoreCase(str)) {
                return EQNetworkDetailedGeneration.WIFI;
            } else if ("gsm".equalsIgnoreCase(str)) {
                return EQNetworkDetailedGeneration.NORM_GSM;
            }
            return EQNetworkDetailedGeneration.UNKNOWN;
        }

        /**
         * Shares generationToCode's numbering and collapses each plus variant into its base code,
         * so NORM_4GP gives 105 like NORM_4G. A null argument or a constant without a case falls
         * through to value, so the boxed result is 0 and never null.
         */
        public static Integer detailedGenerationToCode(@Nullable EQNetworkDetailedGeneration dataNetworkCode) {
            int value = 0;
            if (dataNetworkCode != null) {
                switch (dataNetworkCode) {
                    case NORM_GSM:
                        return 101;
                    case NORM_2G:
                    case NORM_2GP:
                        return 103;
                    case NORM_3G:
                    case NORM_3GP:
                        return 104;
                    case NORM_4G:
                    case NORM_4GP:
                        return 105;
                    case NORM_5G:
                        return 106;
                    case WIFI:
                        return 100;
                }
            }
            return value;
        }

        /**
         * Applies the same collapsing as detailedGenerationToCode but returns an
         * EQNetworkGeneration, so for every listed constant detailedGenerationToCode(d) equals
         * generationToCode(detailedToGeneration(d)). A null argument throws NullPointerException.
         */
        public static EQNetworkGeneration detailedToGeneration(EQNetworkDetailedGeneration detailed) {
            switch (detailed) {
                case NORM_GSM:
                    return EQNetworkGeneration.NORM_GSM;
                case NORM_2G:
                case NORM_2GP:
                    return EQNetworkGeneration.NORM_2G;
                case NORM_3G:
                case NORM_3GP:
                    return EQNetworkGeneration.NORM_3G;
                case NORM_4G:
                case NORM_4GP:
                    return EQNetworkGeneration.NORM_4G;
                case NORM_5G:
                    return EQNetworkGeneration.NORM_5G;
                case WIFI:
                    return EQNetworkGeneration.WIFI;
                default:
                    return EQNetworkGeneration.UNKNOWN;
            }
        }

        /**
         * Picks one representative type per generation, and networkTypeToGeneration maps each pick
         * back to the same generation: NORM_2G becomes EDGE, which returns NORM_2G, and NORM_3G
         * becomes UMTS. Constants without a case give UNSUPPORTED, and a null generation throws.
         */
        public static EQNetworkType generationToNetworkType(EQNetworkGeneration generation) {
            switch (generation) {
                case UNKNOWN:
                    return EQNetworkType.UNKNOWN;
                case NORM_GSM:
                    return EQNetworkType.GSM;
                case NORM_2G:
                    return EQNetworkType.EDGE;
                case NORM_3G:
                    return EQNetworkType.UMTS;
                case NORM_4G:
                    return EQNetworkType.LTE;
                case NORM_5G:
                    return EQNetworkType.NR;
                case WIFI:
                    return EQNetworkType.WIFI;
                default:
                    return EQNetworkType.UNSUPPORTED;
            }
        }
    }
}
