/*
 * Base for generators that deliver a cluster id through a ClusterIdCallback. Subclasses receive
 * the callback in the constructor and use hash to turn an identifier into the id. A missing hash
 * algorithm surfaces as the checked MissingAlgorithmException rather than the library exception.
 */
package com.v3d.equalcore.internal.agent.cluster;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.utils.StringUtils2;

import java.security.NoSuchAlgorithmException;

/**
 * Makes the cluster id of the device: the SHA-256 hash of an identifier all applications of the
 * device read alike.
 */
public abstract class ClusterIdGenerator {

    public interface ClusterIdCallback {
        void onIdGenerated(@NonNull String clusterId);
    }

    public static class MissingAlgorithmException extends Exception {
        public MissingAlgorithmException(Throwable cause) {
            super(cause);
        }
    }

    @NonNull
    protected final ClusterIdCallback callback;

    protected ClusterIdGenerator(@NonNull ClusterIdCallback callback) {
        this.callback = callback;
    }

    @NonNull
    protected String hash(@NonNull String identifier) throws MissingAlgorithmException {
        try {
            return StringUtils2.sha256Hash(identifier, null);
        } catch (NoSuchAlgorithmException e) {
            // The NoSuchAlgorithmException is wrapped with its cause kept, so callers handle one
            // checked type.
            throw new MissingAlgorithmException(e);
        }
    }
}
