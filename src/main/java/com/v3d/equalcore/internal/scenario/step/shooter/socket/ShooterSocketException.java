/*
 * Checked exception for shooter socket failures. It carries the HTTP status and message, when
 * there is one, and a code naming the stage that failed.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.socket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Http Socket exception
 *
 */
public final class ShooterSocketException extends Exception {

    /**
     * Stage of the HTTP exchange that failed, from DNS resolution through socket opening and HTTP
     * setup to transfer, or a missing mScore header.
     */
    public enum ExtendedCode {
        RESOLVE_DNS_EXCEPTION,
        RESOLVE_DNS_TIMEOUT,
        OPEN_SOCKET_EXCEPTION,
        OPEN_SOCKET_TIMEOUT,
        HTTP_SETUP_EXCEPTION,
        TRANSFER_FAILED_EXCEPTION,
        MSCORE_HEADER_NOT_FOUND
    }

    private final int mHttpCode;
    @NonNull
    private final String mHttpMessage;
    @NonNull
    private final ExtendedCode mExtendedReason;

    ShooterSocketException(int httpCode, @NonNull String httpMessage, @NonNull ExtendedCode extendedReason, @Nullable Throwable cause) {
        super(cause);
        mHttpCode = httpCode;
        mHttpMessage = httpMessage;
        mExtendedReason = extendedReason;
    }

    @NonNull
    ExtendedCode getExtendedReason() {
        return mExtendedReason;
    }

    int getHttpCode() {
        return mHttpCode;
    }

    @NonNull
    public String getHttpMessage() {
        return mHttpMessage;
    }

    /**
     * Used when no HTTP response exists. The code is set to -1 and the message to "".
     */
    ShooterSocketException(@NonNull ExtendedCode extendedReason, @Nullable Throwable cause) {
        this(-1, "", extendedReason, cause);
    }
}
