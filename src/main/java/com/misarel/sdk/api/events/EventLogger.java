/*
 * Outside targets for named events; it has a single constant, FIREBASE.
 */
package com.misarel.sdk.api.events;

/**
 * Outside services that named events can be logged to.
 */
public enum EventLogger {
    FIREBASE
}
