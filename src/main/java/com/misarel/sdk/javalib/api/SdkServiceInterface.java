package com.misarel.sdk.javalib.api;

/**
 * Common base of every interface that the SDK hands out through its service look-ups.
 */
public interface SdkServiceInterface {
}
