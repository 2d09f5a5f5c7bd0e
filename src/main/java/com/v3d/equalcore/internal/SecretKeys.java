/*
 * Holds the library's key constants; its one field is null, and the class cannot be instantiated.
 */
package com.v3d.equalcore.internal;

/**
 * Keys of the SDK. No database key is set, so the databases open with an empty password.
 */
public final class SecretKeys {

    public static final byte[] databaseKey = null;

    private SecretKeys() {
    }
}
