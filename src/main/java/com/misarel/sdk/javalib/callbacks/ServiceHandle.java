/*
 * Handle to an ongoing service operation whose methods all default to no-ops; terminate() passes
 * null to terminate(ServiceResult), so overriding that one method covers both.
 */
package com.misarel.sdk.javalib.callbacks;

public interface ServiceHandle<Type> {

    default void terminate(){
        terminate(null);
    }

    default void send(Type data){
        // noop
    }

    default void terminate(ServiceResult serviceResult){
        // noop
    }

}
