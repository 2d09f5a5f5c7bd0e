package com.v3d.equalcore.internal.provider.impl.sim.info;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

/**
 * Telephony manager holder
 */
public class SimTelephony {
    /**
     * The telephony manager
     */
    @NonNull
    private final TelephonyManager telephonyManager;

    /**
     * The telephony manager specific for a sub id
     * null if no identifier was given or on api level 24 and below
     */
    @Nullable
    private final TelephonyManager subTelephonyManager;

    /**
     * The optional identifier
     */
    @Nullable
    private final SimIdentifier simIdentifier;

    /**
     * The default sub id
     */
    private final int defaultSubId;

    /**
     * No checks are made here. subTelephonyManager is null whenever the provider could not create
     * one for the identifier.
     */
    public SimTelephony(@NonNull TelephonyManager telephonyManager,
                        @Nullable TelephonyManager subTelephonyManager, @Nullable SimIdentifier simIdentifier, int defaultSubId) {
        this.telephonyManager = telephonyManager;
        this.subTelephonyManager = subTelephonyManager;
        this.simIdentifier = simIdentifier;
        this.defaultSubId = defaultSubId;
    }

    @Nullable
    public SimIdentifier getSimIdentifier() {
        return simIdentifier;
    }

    /**
     * Captured when the holder is built and never refreshed afterwards.
     */
    public int getDefaultSubId() {
        return defaultSubId;
    }

    @NonNull
    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /**
     * Callers must handle null. SimMonitor then registers no service state listener.
     */
    @Nullable
    public TelephonyManager getSubTelephonyManager() {
        return subTelephonyManager;
    }

}
