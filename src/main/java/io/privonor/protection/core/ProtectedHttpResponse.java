/*
 * Immutable outcome of a ProtectedHttpClient request: status, optional body, and the exception
 * when the request failed.
 */
package io.privonor.protection.core;

import androidx.annotation.Nullable;

/**
 * The status, body and failure of a request sent by ProtectedHttpClient.
 */
public class ProtectedHttpResponse {

    public final int status;
    @Nullable
    public final String body;
    /**
     * Null on success; on failure, holds the error text and status, or the wrapped cause.
     */
    @Nullable
    public final ProtectedHttpException exception;

    public ProtectedHttpResponse(int status, @Nullable String body, @Nullable ProtectedHttpException exception) {
        this.status = status;
        this.body = body;
        this.exception = exception;
    }
}
