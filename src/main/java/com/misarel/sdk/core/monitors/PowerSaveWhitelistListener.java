/*
 * Declares only a nested enum of three values; the outer class has no members of its own.
 */
package com.misarel.sdk.core.monitors;

/**
 * Outcomes of asking the user to exempt the app from battery optimization.
 */
public class PowerSaveWhitelistListener {

    public enum PowerSaveStatus {
        SHOWN,
        DENIED,
        LEGACY
    }
}
