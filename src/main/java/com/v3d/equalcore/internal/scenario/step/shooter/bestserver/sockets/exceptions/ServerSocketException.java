/*
 * Exception carrying a socket status code, an optional HTTP code and a public message, with the
 * underlying throwable kept as the cause.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.bestserver.sockets.exceptions;

import androidx.annotation.Nullable;

public class ServerSocketException extends Exception {

    public int getHttpCode() {
        return mHttpCode;
    }

    /**
     * Returns only the public message, which may be null, instead of the text Exception derives
     * from the cause.
     */
    @Nullable
    @Override
    public String getMessage() {
        return mMessage;
    }

    public int getSocketStatus() {
        return mSocketStatus;
    }

    private int mSocketStatus;

    private int mHttpCode;

    @Nullable
    private String mMessage;

    public ServerSocketException(int pSocketStatus, @Nullable String pPublicMessage, @Nullable Throwable pInternalThrowable) {
        // -1 marks that no HTTP code was given.
        this(pSocketStatus, pPublicMessage, pInternalThrowable, -1);
    }

    public ServerSocketException(int pSocketStatus, @Nullable String pPublicMessage, @Nullable Throwable pInternalThrowable, int pHttpcode) {
        super(pInternalThrowable);
        this.mSocketStatus = pSocketStatus;
        this.mHttpCode = pHttpcode;
        this.mMessage = pPublicMessage;
    }

}
