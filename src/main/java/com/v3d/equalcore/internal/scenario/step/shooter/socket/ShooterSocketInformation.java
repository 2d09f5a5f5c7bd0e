/*
 * Immutable summary of one shooter socket transfer. It holds the final state, the HTTP status and
 * message, the byte count, the elapsed time and any error. Each value is fixed in the constructor
 * and read through getters.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.socket;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ShooterSocketInformation {

    /**
     * Outcome of a transfer. It covers invalid input, DNS, connection, HTTP setup and transfer
     * failures, a missing mScore header, normal completion and abort.
     */
    public enum TransferState {
        INVALID_PARAMETERS,
        DNS_FAILED_EXCEPTION,
        DNS_FAILED_TIMEOUT,
        CONNECTION_FAILED_EXCEPTION,
        CONNECTION_FAILED_TIMEOUT,
        MSCORE_HEADER_NOT_FOUND,
        HTTP_SETUP_EXCEPTION,
        TRANSFER_EXCEPTION,
        TRANSFER_FINISHED,
        ABORTED
    }

    /**
     * Cause of a failed transfer. It may be null when the transfer finished or when no throwable
     * was supplied.
     */
    @Nullable
    private final Throwable error;
    @NonNull
    private final TransferState transferState;
    private final int httpResponseCode;
    @NonNull
    private final String httpMessage;
    /**
     * Byte count and elapsed time are stored as given, with no unit conversion or check here.
     */
    private final long bytesTransferred;
    private final long elapsedTime;

    /**
     * Its parameters are httpCode and exception, which it stores as httpResponseCode and error.
     */
    public ShooterSocketInformation(@NonNull TransferState transferState, int httpCode,
                             @NonNull String httpMessage, long bytesTransferred, long elapsedTime, @Nullable Throwable exception) {
        this.transferState = transferState;
        this.httpResponseCode = httpCode;
        this.httpMessage = httpMessage;
        this.bytesTransferred = bytesTransferred;
        this.elapsedTime = elapsedTime;
        this.error = exception;
    }

    long getElapsedTime() {
        return elapsedTime;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    @Nullable
    public Throwable getError() {
        return error;
    }

    @NonNull
    public String getHttpMessage() {
        return httpMessage;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    @NonNull
    TransferState getTransferState() {
        return transferState;
    }

    @Override
    public String toString() {
        // Elapsed time and error are not part of this text.
        return "ShooterSocketInformation{" +
                "transfert state=" + transferState.toString() +
                ", mHttpResponseCode=" + httpResponseCode +
                ", mHttpMessage=" + httpMessage +
                ", mBytesTransferred=" + bytesTransferred +
                '}';
    }

}
