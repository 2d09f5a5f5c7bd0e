/*
 * Query view of the agent's identity, cluster, server endpoints, configuration and license state,
 * plus the battery, roaming and scheduling protections. Most members return a value at once.
 * submitCoupon and updateConfiguration instead report their outcome through a listener.
 */
package com.v3d.equalcore.external.manager;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.EQAnonymousFilter;
import com.v3d.equalcore.external.EQCouponListener;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.agentinformation.EQConfigurationListener;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.external.manager.result.enums.EQLiveDataEnum;

import java.util.List;

/**
 * The SDK's agent: its identity, its configuration and its protections.
 */
public interface EQAgentInformationManager extends EQManagerInterface {

    String getAgentVersion();

    String getDqaId();

    String getFolder();

    String getClusterId();

    void setClusterId(String clusterId);

    ClusterStatus getClusterStatus();

    String getSMSCGatewayNumber();

    String getDownloadUrlAgent();

    String getServerURL();

    int getConfigurationId();

    long getConfigurationTimestamp();

    EQLicenseStateIdle getLicenseStateIdle();

    boolean isLicenseActive();

    int getAbsoluteMaxSizeDefinedForSpooler();

    int getRelativeMaxSizeDefinedForSpooler();

    int getMaxDurationDefinedForSpooler();

    int getBatteryProtectionLevel();

    int getBatteryProtectionDisableDelay();

    boolean isBatteryProtectionEnabled();

    boolean isBatteryProtectionActive();

    boolean isRoamingProtectionEnabled();

    boolean isRoamingProtectionActive();

    boolean isSchedulingProtectionActive();

    boolean isIdleDataCollect();

    boolean isReportDataEnabledInRoaming();

    boolean isLocationEnabledFromGlobalConfiguration();

    /**
     * Takes the service first and the mode second, the reverse of isServiceActive. Swapping them
     * fails to compile, since the two types differ.
     */
    boolean isLocationEnabledFromConfiguration(EQService service, EQServiceMode mode);

    boolean isServiceActive(EQServiceMode mode, EQService service);

    List<EQAnonymousFilter> getAllFieldsNotAnonymised();

    List<EQOnClickStepDetail> getScenarioChainedTests();

    /**
     * Varargs filter: callers may pass none, one or several EQLiveDataEnum values.
     */
    EQLiveData getCurrentConditions(EQLiveDataEnum... filter);

    void submitCoupon(String code, EQCouponListener listener);

    /**
     * The outcome comes on EQConfigurationListener: onUptodate, onUpdated with the new timestamp,
     * or onError.
     */
    void updateConfiguration(EQConfigurationListener listener);
}
