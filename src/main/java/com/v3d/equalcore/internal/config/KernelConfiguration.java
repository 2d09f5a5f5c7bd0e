package com.v3d.equalcore.internal.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.internal.settings.TagValue;
import com.v3d.equalcore.internal.settings.UrlPair;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;

import java.net.URL;
import java.util.HashMap;

/**
 * This class represents the current configuration of the kernel.
 */
public class KernelConfiguration {

    /**
     * Tells if the license is active
     */
    private final boolean licenseActive;

    /**
     * The expiry time of this license
     */
    private final long expiryTime;

    /**
     * The current version of this configuration
     */
    private final int version;

    /**
     * The most up to date state of the license of the stack
     */
    @NonNull
    private final UrlPair licenseState;

    /**
     * Returned as given by getClusterConfig. It is not checked here.
     */
    @NonNull
    private final TagValue clusterConfig;

    @NonNull
    private final ClusterStatus clusterStatus;

    /**
     * Holds all parameters of this kernel manager.
     */
    private final HashMap<String, Criteria2> parameters;

    /**
     * Some flags for this configuration
     */
    private final int flags;

    public KernelConfiguration(boolean licenseActive, @NonNull EQLicenseStateIdle activeStatus, long expiryTime,
                               int version, int databaseVersion, @NonNull UrlPair licenseState, @NonNull GpsConfiguration gpsConfiguration,
                               @NonNull TagValue clusterConfig, HashMap<String, Criteria2> parameters,
                               @Nullable URL url, @NonNull ClusterStatus clusterStatus,
                               int flags) {

        this.licenseActive = licenseActive;
        this.expiryTime = expiryTime;
        this.version = version;
        this.licenseState = licenseState;
        this.clusterConfig = clusterConfig;
        // The map is kept by reference, not copied, and getParameters returns the same instance,
        // so changes made through either one are visible in both.
        this.parameters = parameters;
        this.clusterStatus = clusterStatus;
        this.flags = flags;
    }


    /**
     * Returns the parameter associated with the given name.
     *
     * @param name The parameter name
     * @return The parameter or null
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Criteria2> T getParameter(String name) {
        // The parameters map must not be null here. Null is returned both for an unknown name and
        // for a name mapped to null.
        if (parameters.containsKey(name)) {
            return (T) parameters.get(name);
        }
        return null;
    }


    public int getFlags() {
        return flags;
    }

    public HashMap<String, Criteria2> getParameters() {
        return parameters;
    }

    public int getVersion() {
        return version;
    }

    @NonNull
    public TagValue getClusterConfig() {
        return clusterConfig;
    }

    /**
     * Also sent as the EXTRA_VERSION value in the configuration-updated broadcast.
     */
    public long getExpiryTime() {
        return expiryTime;
    }

    @NonNull
    public UrlPair getLicenseState() {
        return licenseState;
    }

    /**
     * Compared between the old and new configs to decide on the license status broadcast.
     */
    public boolean isLicenseActive() {
        return licenseActive;
    }

    @NonNull
    public ClusterStatus getClusterStatus() {
        return clusterStatus;
    }
}
