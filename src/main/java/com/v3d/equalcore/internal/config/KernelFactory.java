/*
 * Chooses which ServerConfigMapper builds the kernel configuration, based on the kernel mode. It
 * holds the inputs given to its constructor and passes them unchanged to the mapper chosen in
 * create. A FULL kernel gets a ConfigurationFactory and any other mode gets a
 * ManagerConfigFactory.
 */
package com.v3d.equalcore.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.configmapping.ServerConfigMapper;
import com.v3d.equalcore.internal.factory.ConfigurationFactory;
import com.v3d.equalcore.internal.scenario.mapper.ManagerConfigFactory;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;

/**
 * Default object factory for the kernel.
 */
class KernelFactory {
    @NonNull
    private final DefaultConfig customerConfig;
    //Server configuration
    @Nullable
    private final ServerConfiguration serverConfiguration;
    //App settings
    @NonNull
    private final ConfigSettings settings;
    //Protection config
    @Nullable
    private final ProviderFilter providerFilter;
    //Data collection mode
    private final boolean dataCollectionEnabled;

    //State of the kill switch
    @NonNull
    private final SafeModeState safeModeState;


    /**
     * Keeps the references as given without checking or copying them, so one instance can serve
     * repeated calls to create, each returning a new mapper.
     */
    KernelFactory(@NonNull DefaultConfig customerConfig, @Nullable ServerConfiguration configuration,
                  @NonNull ConfigSettings settings, @Nullable ProviderFilter providerFilter,
                  @NonNull SafeModeState safeModeState, boolean dataCollectionEnabled) {
        this.customerConfig = customerConfig;
        this.serverConfiguration = configuration;
        this.settings = settings;
        this.providerFilter = providerFilter;
        this.safeModeState = safeModeState;
        this.dataCollectionEnabled = dataCollectionEnabled;
    }

    /**
     * Factory method creating the configuration object;
     *
     * @param kernelMode The selected nature of the kernel
     * @param license    The active license
     * @return The configuration factory item
     */
    @NonNull
    ServerConfigMapper create(@NonNull KernelMode kernelMode, @NonNull License license) {
        // Only FULL selects ConfigurationFactory; every other KernelMode value falls to the
        // default branch, so a mode added later also gets ManagerConfigFactory.
        switch (kernelMode) {
            case FULL:
                // providerFilter is not passed here, so a FULL kernel built through this factory
                // does not use a filter; KernelManager sends FULL kernels that have a filter, with
                // data collection or below Android O, to FullConfigMerger instead.
                return new ConfigurationFactory(customerConfig,
                        serverConfiguration,
                        settings,
                        dataCollectionEnabled,
                        safeModeState,
                        license
                );
            default:
                // The only branch that uses providerFilter, which may be null.
                return new ManagerConfigFactory(customerConfig,
                        serverConfiguration,
                        settings,
                        dataCollectionEnabled,
                        providerFilter,
                        safeModeState,
                        license
                );
        }
    }

}
