/*
 * Carries the outcome of a failed service call: a ServiceResult category plus an optional message,
 * throwable and error code. All fields are set only by the constructors, and getMessage falls back
 * to the result's description when no message was given.
 */
package com.misarel.sdk.javalib.callbacks;

import com.misarel.mx.java.debugUtil.ToStringBuilder;

public class ServiceFailure {
    private final ServiceResult serviceResult;
    private String message;
    private Throwable throwable;
    private String errorCode;

    public ServiceFailure( ServiceResult serviceResult ) {
        this.serviceResult = serviceResult;
    }

    public ServiceFailure( ServiceResult serviceResult, String message) {
        this.serviceResult = serviceResult;
        this.message = message;
    }

    @Deprecated
    public ServiceFailure( Integer serviceResultId) {
        // A null id maps to -1, which byId resolves to UNKNOWN, and any other id that matches no
        // constant also gives UNKNOWN.
        this.serviceResult = ServiceResult.byId(serviceResultId == null ? -1 : serviceResultId );
    }

    @Deprecated
    public ServiceFailure( Integer serviceResultId, String message) {
        this.serviceResult = ServiceResult.byId(serviceResultId == null ? -1 : serviceResultId );
        this.message = message;
    }

    public ServiceFailure( ServiceResult serviceResult, Throwable throwable, String errorCode) {
        this.serviceResult = serviceResult;
        this.throwable = throwable;
        this.errorCode = errorCode;
    }

    public ServiceFailure( ServiceResult serviceResult, Throwable throwable) {
        this.serviceResult = serviceResult;
        this.throwable = throwable;
    }

    public ServiceResult getServiceResult () {
        return serviceResult;
    }

    @Deprecated
    public ServiceResult getError(){
        return serviceResult;
    }

    @Deprecated
    public int getErrorId(){
        // Throws NullPointerException when the failure was built with a null ServiceResult,
        // whereas getDescription guards against that case.
        return serviceResult.getId();
    }

    public String getDescription(){
        // A null result gives an empty string instead of an exception.
        return serviceResult == null ? "" : serviceResult.getDescription();
    }

    public String getMessage(){
        // For example, new ServiceFailure(ServiceResult.TIMEOUT) with no message returns
        // "Timeout".
        return message == null ? getDescription() : message;
    }

    public Throwable getThrowable(){
        return throwable;
    }

    @Override
    public String toString () {
        // The throwable is not included in this string.
        return new ToStringBuilder()
                .setRepresentedClass(getClass())
                .appendProperty("error", this.serviceResult)
                .appendProperty("errorCode",this.errorCode)
                .appendProperty("message", this.message)
                .toString();
    }

    public String getErrorCode () {
        return this.errorCode;
    }
}
