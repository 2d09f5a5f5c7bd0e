package com.misarel.sdk.javalib.api;

/**
 * A service that is handed out only once the SDK is registered.
 */
public interface SdkProtectedService extends SdkServiceInterface {
}
