package com.misarel.sdk.javalib.api;

/**
 * A service that the host app may fetch at any time through MisarelSdk.getService.
 */
public interface SdkPublicService extends SdkServiceInterface {
}
