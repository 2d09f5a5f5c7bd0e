/*
 * Sorts an incoming configuration-related message into a small integer status by its runtime type.
 * For a server configuration, it also compares several of its fields against the running kernel
 * configuration.
 */
package com.v3d.equalcore.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.MarkerInterface;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;

public class ConfigStatusEvaluator {

    /**
     * Returns 2 for a protection filter, 4 or 3 for local settings with reporting disabled or enabled,
     * 1 for a server configuration matching the current one, 0 otherwise.
     */
    int resolveStatus(@NonNull KernelConfiguration kernelConfigs, @Nullable MarkerInterface message) {
        // A null message fails every instanceof test and falls through to 0.
        if( message instanceof ProviderFilter) {
            return 2;
        } else if( message instanceof ConfigSettings) {
            ConfigSettings settings = (ConfigSettings) message;
            if(!settings.isReportDataEnabled()) {
                return 4;
            } else {
                return 3;
            }
        } else if( message instanceof ServerConfiguration) {
            ServerConfiguration newConfig = (ServerConfiguration) message;
            // All four tests must hold to return 1: the license flags match, the kernel expiry
            // time equals the new version, the kernel version equals the new campaign id, and the
            // new version differs from the excluded constant. A mismatch on any one gives 0.
            if (newConfig.getConfiguration().getLicense().isLicenseActive() == kernelConfigs.isLicenseActive() &&
                    kernelConfigs.getExpiryTime() == newConfig.getConfiguration().getVersion() &&
                    kernelConfigs.getVersion() == newConfig.getConfiguration().getCampaignid() &&
                    907010021 != newConfig.getConfiguration().getVersion()) {
                return 1;
            }
        }
        return 0;
    }
}
