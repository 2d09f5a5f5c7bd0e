/*
 * Immutable holder for the outcome of a shooter result request: the state names the kind of
 * success or failure, and the HTTP fields and data are filled only as far as the chosen
 * constructor allows.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.results;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * Response of a shooter result request: state, HTTP code and message, and the returned data.
 */
public class ResultResponse {

    public enum State {
        OK,
        WRONG_PARAMETERS,
        HTTP_ERROR,
        CONNECTION_EXCEPTION,
        CONNECTION_TIMEOUT,
        MISSING_MSCORE_HEADER,
        NO_RESULTS_FOUND
    }

    @NonNull
    private final State mState;

    private final int mHttpCode;

    @Nullable
    private final String mHttpMessage;

    @Nullable
    private final String mData;

    /**
     * Full constructor; the shorter ones below all delegate here.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public ResultResponse(@NonNull ResultResponse.State state, int httpCode, @Nullable String httpMessage, @Nullable String data) {
        mState = state;
        mHttpCode = httpCode;
        mHttpMessage = httpMessage;
        mData = data;
    }

    /**
     * For HTTP failures: keeps the code and message but no data.
     */
    ResultResponse(@NonNull ResultResponse.State state, int httpCode, @Nullable String httpMessage) {
        this(state, httpCode, httpMessage, null);
    }

    /**
     * Treats the exchange as successful, so the code is fixed at 200 and no message is stored.
     */
    ResultResponse(@NonNull ResultResponse.State state, @Nullable String data) {
        this(state, 200, null, data);
    }

    /**
     * With no exchange to report, the code is -1 and the message and data are null.
     */
    ResultResponse(@NonNull ResultResponse.State state) {
        this(state, -1, null, null);
    }

    @Nullable
    public String getData() {
        return mData;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    @Nullable
    public String getHttpMessage() {
        return mHttpMessage;
    }

    @NonNull
    public State getState() {
        return mState;
    }

    @Override
    public String toString() {
        return "ResultResponse{" +
                "mState=" + mState +
                ", mHttpCode=" + mHttpCode +
                ", mHttpMessage='" + mHttpMessage + '\'' +
                ", mData='" + mData + '\'' +
                '}';
    }
}
