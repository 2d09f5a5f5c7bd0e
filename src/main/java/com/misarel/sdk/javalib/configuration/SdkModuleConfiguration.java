package com.misarel.sdk.javalib.configuration;

/**
 * The configuration of one SDK module; SdkConfiguration.add stores it under its class.
 */
public interface SdkModuleConfiguration {
}
