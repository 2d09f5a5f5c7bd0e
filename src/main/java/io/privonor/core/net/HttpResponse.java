/*
 * Immutable result of one request. A success is expected to leave exception null, and a failure to
 * fill it.
 */
package io.privonor.core.net;

import androidx.annotation.Nullable;

/**
 * The status, body and failure of a request sent by HttpDownloader.
 */
public class HttpResponse {

    public final int status;
    /**
     * Null when the request failed before a body was read, or when no body was returned.
     */
    @Nullable
    public final String body;
    @Nullable
    public final HttpException exception;

    public HttpResponse(int status, @Nullable String body, @Nullable HttpException exception) {
        this.status = status;
        this.body = body;
        this.exception = exception;
    }
}
