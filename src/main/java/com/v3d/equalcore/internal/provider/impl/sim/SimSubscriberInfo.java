/*
 * Holds the four subscriber values of a SIM as strings and compares them field by field, so a
 * saved instance and a freshly read one can be checked for equality.
 */
package com.v3d.equalcore.internal.provider.impl.sim;

import androidx.annotation.Nullable;

/**
 * POJO used to detect a change of the SIM card
 */
public class SimSubscriberInfo {

    private String mcc;
    private String mnc;
    private String imsi;
    private String msisdn;

    public SimSubscriberInfo(@Nullable String mcc, @Nullable String mnc, @Nullable String imsi, @Nullable String msisdn) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.imsi = imsi;
        this.msisdn = msisdn;
    }

    public SimSubscriberInfo(@Nullable Integer mcc, @Nullable Integer mnc, @Nullable String imsi, @Nullable String msisdn) {
        // Integers become decimal strings, so mcc 208 gives "208", while a null Integer stays
        // null.
        this(mcc == null ? null : String.valueOf(mcc), mnc == null ? null : String.valueOf(mnc), imsi, msisdn);
    }

    public String getImsi() {
        return imsi;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public String getMsisdn() {
        return msisdn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SimSubscriberInfo.class != o.getClass()) return false;

        SimSubscriberInfo that = (SimSubscriberInfo) o;

        // Each field is compared null-safely, so two instances whose four values are all null are
        // equal.
        if (mnc != null ? !mnc.equals(that.mnc) : that.mnc != null) return false;
        if (mcc != null ? !mcc.equals(that.mcc) : that.mcc != null) return false;
        if (imsi != null ? !imsi.equals(that.imsi) : that.imsi != null) return false;
        return msisdn != null ? msisdn.equals(that.msisdn) : that.msisdn == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, starting from mnc; when all fields are null
        // the hash is 0.
        int result = mnc != null ? mnc.hashCode() : 0;
        result = 31 * result + (mcc != null ? mcc.hashCode() : 0);
        result = 31 * result + (imsi != null ? imsi.hashCode() : 0);
        result = 31 * result + (msisdn != null ? msisdn.hashCode() : 0);
        return result;
    }
}
