/*
 * Makes a cluster id from the Settings.Secure ANDROID_ID string, passed through the inherited
 * hash. Unlike the IMEI variant it needs no runtime permission and has no reportId, so the caller
 * gets the id or the exception directly.
 */
package com.v3d.equalcore.internal.agent.cluster.ssaid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.agent.cluster.ClusterIdGenerator;

/**
 * Cluster id from the Android id (SSAID), for devices where the IMEI can't be read.
 */
public class SsaidClusterIdGenerator extends ClusterIdGenerator {

    public static class InvalidSsaidException extends Exception {
    }

    @NonNull
    private final Context context;

    public SsaidClusterIdGenerator(@NonNull Context context, @NonNull ClusterIdCallback callback) {
        super(callback);
        this.context = context;
    }

    @SuppressLint("HardwareIds")
    @NonNull
    public String generateId() throws InvalidSsaidException, MissingAlgorithmException {
        String ssaid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null, empty and whitespace-only values are all rejected, so hash only ever receives a
        // non-blank string.
        if (ssaid == null || ssaid.trim().isEmpty()) {
            throw new InvalidSsaidException();
        }
        return hash(ssaid);
    }
}
