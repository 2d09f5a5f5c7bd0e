/*
 * A PropertyKey subclass whose type parameter fixes the value type; USER_ID binds the key name
 * "UserId" to values of type UserId.
 */
package com.misarel.user.api;

import com.misarel.sdk.javalib.configuration.PropertyKey;

/**
 * Property keys of the user module.
 */
public class UserProperties<DataType> extends PropertyKey<DataType> {

    public static final PropertyKey<UserId> USER_ID = new UserProperties<>("UserId");

    public UserProperties(String easyName) {
        super(easyName);
    }
}
