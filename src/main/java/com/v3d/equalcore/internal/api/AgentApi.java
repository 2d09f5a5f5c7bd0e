package com.v3d.equalcore.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.EQAnonymousFilter;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.external.manager.result.enums.EQLiveDataEnum;
import com.v3d.equalcore.internal.coupon.CouponCallback;
import com.v3d.equalcore.internal.config.ConfigUpdateListener2;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Covers agent-level operations: configuration listeners, licence and cluster state, protections
 * and spooler limits. Like every interface here, it extends the empty Api type.
 */
public interface AgentApi extends Api {

    /**
     * Registers a configuration update listener
     */
    void registerListener(ConfigUpdateListener2 listener);

     /**
     * Registers a listener for the given asset
     * @param assetName name of the asset
     */
    void registerListenerFor(String assetName, CouponCallback listener);

     /**
     * Unregisters a configuration update listener
     * @param listener the listener to remove
     */
    void unregisterListener(ConfigUpdateListener2 listener);

    /**
     * Indicates whether data reporting is enabled in roaming
     */
    @Deprecated
    boolean isReportDataEnabledInRoaming();

    /**
     * Returns the current live data
     * @return the live data
     */
    EQLiveData getCurrentConditions(EQLiveDataEnum... data);
    /**
     * An overload of the call above that also takes a timeout; its parameter name gives the unit
     * as seconds.
     */
    EQLiveData getCurrentConditions(int timeoutInSeconds, EQLiveDataEnum... data);


    /**
     * Checks whether a service is active for the given mode
     */
    boolean isServiceActive(EQServiceMode mode, EQService type);

    /**
     * Checks whether the license is active
     */
    boolean isLicenseActive();

    /**
     * Returned as a String, so any leading plus sign or zeros are kept.
     */
    String getSMSCGatewayNumber();

    /**
     * Sets the cluster id
     */
    void setClusterId(@NonNull String clusterId);

    /**
     * Getter on the folder
     * @return the folder
     */
    String getFolder();

    /**
     * Annotated non-null, unlike getClusterId and getClusterStatus below.
     */
    @NonNull
    EQLicenseStateIdle getLicenseStateIdle();

    /**
     * Getter on the cluster id
     * @return the cluster id, or null
     */
    @Nullable
    String getClusterId();

    /**
     * Getter on Server Url
     * @return global URL
     */
    URL getServerURL();
    /**
     * Getter on the cluster status
     * @return the cluster status, or null
     */
    @Nullable
    ClusterStatus getClusterStatus();

    /**
     * Returns if location is enabled in the configuration for the given service and mode
     * @return True if it is enabled, False otherwise
     */
    boolean isLocationEnabledFromConfiguration(EQService service, EQServiceMode mode);

    /**
     * Returns if location is enabled in the global configuration
     * @return True if it is enabled, False otherwise
     */
    boolean isLocationEnabledFromGlobalConfiguration();

    /**
     * Declared as a long, unlike getConfigurationId, which is an int.
     */
    long getConfigurationTimestamp();

    int getConfigurationId();

    /**
     * Not annotated for nullness. A usable id has 16 or 32 characters, as License.isDqaIdValid
     * checks.
     */
    String getDqaId();


    /**
     * Maximum duration defined for the spooler
     */
    int getMaxDurationDefinedForSpooler();

    /**
     * Relative maximum size defined for the spooler
     */
    int getRelativeMaxSizeDefinedForSpooler();

    /**
     * Absolute maximum size defined for the spooler
     */
    int getAbsoluteMaxSizeDefinedForSpooler();

    /**
     * Returns whether the given fields should be anonymised
     * @param listFields the fields to check
     */
    boolean shouldBeAnonymous(@NonNull EQAnonymousFilter... listFields);

    /**
     * Return a list of all fields not anonymised
     */
    @NonNull
    List<EQAnonymousFilter> getAllFieldsNotAnonymised();

    /**
     * get battery protection Level defined in configuration
     */
    int getBatteryProtectionLevel();


    /***
     * Get battery protection delay before reactivation
     */
    int getBatteryProtectionDisableDelay();

    /***
     * Set battery protection delay before reactivation
     */
    void setBatteryProtectionDisableDelay(int disableDelay);

    /**
     * Returns if the battery protection is enabled
     * @return true if it is enabled, else false
     */
    boolean isBatteryProtectionEnabled();

    /**
     * Test if battery protection is actually active
     */
    boolean isBatteryProtectionActive();

    /**
     * Activate the battery protection
     */
    boolean activateBatteryProtection();

    /**
     * Returns if the scheduling protection is active
     */
    boolean isSchedulingProtectionActive();

    /**
     * Returns if the roaming protection is active or not
     */
    boolean isRoamingProtectionActive();

    /**
     * Returns if the roaming protection is enabled or not
     */
    boolean isRoamingProtectionEnabled();

    /**
     * Returns the entire list of tests defined within scenarios
     */
    ArrayList<EQOnClickStepDetail> getScenarioChainedTests();

    /**
     * Carries no documentation or nullness annotations, like the two calls below it.
     */
    boolean isIdleDataCollect();

    /**
     * Returned as a URL object rather than a string, like getServerURL.
     */
    URL getDownloadUrlAgent();

    String getAgentVersion();

}
