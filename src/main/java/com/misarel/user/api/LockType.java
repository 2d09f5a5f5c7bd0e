/*
 * Data-free constants; ResetLock carries one to say which lock's code is mailed.
 */
package com.misarel.user.api;

/**
 * The kind of lock whose reset code is mailed to the user.
 */
public enum LockType {
    PIN,
    PATTERN
}
