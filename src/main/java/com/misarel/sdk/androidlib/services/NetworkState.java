/*
 * Connection kinds that the SDK's configuration can hold, from no connection to mobile or Wi-Fi.
 */
package com.misarel.sdk.androidlib.services;

/**
 * The device's connection, as the SDK's configuration holds it.
 */
public enum NetworkState {
    UNKNOWN,
    DISCONNECTED,
    MOBILE,
    WIFI
}
