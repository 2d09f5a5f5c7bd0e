/*
 * Enumerates the outcome categories of service calls, each with a numeric id and a readable
 * description. OK has id 0, and UNKNOWN has id -1, which is the fallback for any id that matches
 * no constant.
 */
package com.misarel.sdk.javalib.callbacks;

import com.misarel.mx.java.debugUtil.ToStringBuilder;

public enum ServiceResult {
    OK(0, "No Error"),
    NO_AUTHORIZATION( 1, "Not Authorized"),
    NO_SERVER ( 2, "Server Not Found"),
    SERVER_ERROR ( 3, "Server Error"),
    NO_NETWORK ( 4, "No Network"),
    RESOURCE_NOT_FOUND ( 5, "Resource Not Found"),
    OPERATION_NOT_ALLOWED(6,"Operation Not Allowed"),
    OPERATION_FAILED(7, "Operation Failed"),
    TIMEOUT(8, "Timeout"),
    CLIENT_LIFECYCLE_ENDED(9, "Client Life Cycle Ended"),
    OPERATION_NOT_DUE(10, "Operation Not Due"),
    BUSY(11, "System is Busy"),
    NOT_INITIALIZED(12, "Sdk not initialized"),
    NOT_NEEDED(13, "Operation skipped as no change was detected"),
    NOT_REGISTERED(14, "User not registered"),
    UNKNOWN(-1, "Unknown");


    @Deprecated
    public Throwable getThrowable () {
        return throwable;
    }

    @Deprecated
    public ServiceResult withThrowable (Throwable throwable) {
        // Enum constants are shared singletons, so the throwable set here is seen by every holder
        // of that constant and replaces any earlier one.
        this.throwable = throwable;
        return this;
    }

    private int id;

    private String message;

    @Deprecated
    private Throwable throwable;

    ServiceResult (int id, String message) {
        this.id = id;
        this.message = message;
    }

    @Deprecated
    public static ServiceResult byId(int id){
        // Scans all constants in order. The ids are distinct, so the first match is the only one,
        // and a miss returns UNKNOWN; for example, byId(99) gives UNKNOWN.
        for (ServiceResult serviceResult : ServiceResult.values()){
            if ( serviceResult.id == id ){
                return serviceResult;
            }
        }
        return UNKNOWN;
    }

    public String getDescription () {
        return message;
    }

    @Deprecated
    public int getId () {
        return id;
    }

    @Override
    public String toString () {
        // The string shows the name and the description but not the id or the throwable.
        return
          new ToStringBuilder()
            .setRepresentedClass(ServiceResult.class)
            .appendProperty("name", name())
            .appendProperty("message", message)
            .toString();
    }
}
