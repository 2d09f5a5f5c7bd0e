/*
 * Turns the device IMEI into a cluster id. generateId checks the READ_PHONE_STATE grant, reads the
 * IMEI from the TelephonyManager system service and passes it to the inherited hash, with a
 * checked exception for each way this can fail. reportId wraps generateId for callers that only
 * want the id pushed to the callback given at construction. It drops every failure, so it can
 * simply be called again later.
 */
package com.v3d.equalcore.internal.agent.cluster.imei;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.agent.cluster.ClusterIdGenerator;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

/**
 * Cluster id from the device's IMEI; needs READ_PHONE_STATE.
 */
public class ImeiClusterIdGenerator extends ClusterIdGenerator {

    /**
     * Thrown when no TelephonyManager is available or it returns a null or blank IMEI.
     */
    public static class InvalidImeiException extends Exception {
    }

    /**
     * Thrown both when the checker reports the grant missing and when the platform call itself
     * refuses with a SecurityException.
     */
    public static class MissingPermissionException extends Exception {
    }

    @NonNull
    private final Context context;
    @NonNull
    private final PermissionChecker permissionChecker;

    public ImeiClusterIdGenerator(@NonNull Context context, @NonNull PermissionChecker permissionChecker,
                                  @NonNull ClusterIdCallback callback) {
        super(callback);
        this.context = context;
        this.permissionChecker = permissionChecker;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @NonNull
    public String generateId() throws InvalidImeiException, MissingPermissionException, MissingAlgorithmException {
        if (!permissionChecker.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            throw new MissingPermissionException();
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        // Covers a grant revoked between the check above and this call, and maps it to the same
        // exception as a missing grant.
        try {
            imei = telephonyManager != null ? telephonyManager.getImei() : null;
        } catch (SecurityException e) {
            throw new MissingPermissionException();
        }
        if (imei == null || imei.trim().isEmpty()) {
            throw new InvalidImeiException();
        }
        return hash(imei);
    }

    /**
     * Generates the id again, once the permission may have been granted, and hands it to the
     * callback; nothing is reported while it can't be made.
     */
    public void reportId() {
        try {
            callback.onIdGenerated(generateId());
        } catch (InvalidImeiException | MissingPermissionException | MissingAlgorithmException ignored) {
        }
    }
}
