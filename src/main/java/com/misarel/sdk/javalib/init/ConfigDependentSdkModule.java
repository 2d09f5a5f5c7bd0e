package com.misarel.sdk.javalib.init;

import com.misarel.sdk.javalib.configuration.SdkConfiguration;
import com.misarel.sdk.javalib.configuration.SdkModuleConfiguration;

/**
 * Narrowed down SdkModuleClass for configurations that implement SdkModuleConfiguration.
 *
 * @param <TConfig> Return type of getConfigurationClass().
 */
public abstract class ConfigDependentSdkModule<TConfig extends SdkModuleConfiguration> extends SdkModuleClass {

    /**
     * Returns the class that implements the configuration for this module.
     *
     * @return configuration subtype.
     */
    protected abstract Class<TConfig> getConfigurationClass();

    /**
     * Called only when a configuration of getConfigurationClass() was found. The default does
     * nothing.
     */
    protected void onConfigure(TConfig config) {
    }


    @Override
    @SuppressWarnings("unchecked")
    protected final ConfigurationResult onConfigure(SdkConfiguration secondarySdkConfiguration) {
        // A missing configuration is not an error here. It yields MISSING_CONFIG_IMPL, and
        // SdkModuleClass.get then throws for this module.
        SdkModuleConfiguration config = secondarySdkConfiguration.getProperty(getConfigurationClass());
        if (config == null) {
            return ConfigurationResult.MISSING_CONFIG_IMPL;
        }

        onConfigure((TConfig) config);
        return ConfigurationResult.OK;
    }
}
