package com.misarel.sdk.javalib.api;

/**
 * A service for the SDK's own modules.
 */
public interface SdkPrivateService extends SdkServiceInterface {
}
