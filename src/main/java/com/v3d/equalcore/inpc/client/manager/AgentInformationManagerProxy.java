/*
 * Adapts the client's agent information interface onto a bound AgentInfoEndpoint. Most methods
 * forward one call and return the endpoint's value unchanged. Enum arguments are turned into
 * ordinals before the call. Lists that come back are rebuilt here: integer ordinals become
 * EQAnonymousFilter constants, and bundles are unpacked into step detail objects. The class keeps
 * no state beyond the endpoint, so its calls need no particular order.
 */
package com.v3d.equalcore.inpc.client.manager;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.EQAnonymousFilter;
import com.v3d.equalcore.external.EQCouponListener;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.EQAgentInformationManager;
import com.v3d.equalcore.external.manager.agentinformation.EQConfigurationListener;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.external.manager.result.enums.EQLiveDataEnum;
import com.v3d.equalcore.inpc.client.endpoint.AgentInfoEndpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Public agent information manager of the client: every call goes to the AgentInfoEndpoint. Enums
 * cross as ordinals, in the order the binder reads them back.
 */
public class AgentInformationManagerProxy implements EQAgentInformationManager, ConnectableManager {

    /**
     * The single route to the agent information service, fixed at construction, so every method
     * reaches the same endpoint.
     */
    @NonNull
    private final AgentInfoEndpoint endpoint;

    public AgentInformationManagerProxy(@NonNull AgentInfoEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean isAvailable() {
        // Availability is whatever the endpoint reports; the other methods do not check it before
        // calling.
        return endpoint.isAvailable();
    }

    @Override
    public String getAgentVersion() {
        return endpoint.getAgentVersion();
    }

    @Override
    public String getDqaId() {
        return endpoint.getDqaId();
    }

    @Override
    public String getFolder() {
        return endpoint.getFolder();
    }

    @Override
    public String getClusterId() {
        return endpoint.getClusterId();
    }

    @Override
    public void setClusterId(String clusterId) {
        endpoint.setClusterId(clusterId);
    }

    @Override
    public ClusterStatus getClusterStatus() {
        return endpoint.getClusterStatus();
    }

    @Override
    public String getSMSCGatewayNumber() {
        return endpoint.getSMSCGatewayNumber();
    }

    @Override
    public String getDownloadUrlAgent() {
        return endpoint.getDownloadUrlAgent();
    }

    @Override
    public String getServerURL() {
        return endpoint.getServerURL();
    }

    @Override
    public int getConfigurationId() {
        return endpoint.getConfigurationId();
    }

    @Override
    public long getConfigurationTimestamp() {
        return endpoint.getConfigurationTimestamp();
    }

    @Override
    public EQLicenseStateIdle getLicenseStateIdle() {
        return endpoint.getLicenseStateIdle();
    }

    @Override
    public boolean isLicenseActive() {
        return endpoint.isLicenseActive();
    }

    @Override
    public int getAbsoluteMaxSizeDefinedForSpooler() {
        return endpoint.getAbsoluteMaxSizeDefinedForSpooler();
    }

    @Override
    public int getRelativeMaxSizeDefinedForSpooler() {
        return endpoint.getRelativeMaxSizeDefinedForSpooler();
    }

    @Override
    public int getMaxDurationDefinedForSpooler() {
        return endpoint.getMaxDurationDefinedForSpooler();
    }

    @Override
    public int getBatteryProtectionLevel() {
        return endpoint.getBatteryProtectionLevel();
    }

    @Override
    public int getBatteryProtectionDisableDelay() {
        return endpoint.getBatteryProtectionDisableDelay();
    }

    @Override
    public boolean isBatteryProtectionEnabled() {
        return endpoint.isBatteryProtectionEnabled();
    }

    @Override
    public boolean isBatteryProtectionActive() {
        return endpoint.isBatteryProtectionActive();
    }

    @Override
    public boolean isRoamingProtectionEnabled() {
        return endpoint.isRoamingProtectionEnabled();
    }

    @Override
    public boolean isRoamingProtectionActive() {
        return endpoint.isRoamingProtectionActive();
    }

    @Override
    public boolean isSchedulingProtectionActive() {
        return endpoint.isSchedulingProtectionActive();
    }

    @Override
    public boolean isIdleDataCollect() {
        return endpoint.isIdleDataCollect();
    }

    @Override
    public boolean isReportDataEnabledInRoaming() {
        return endpoint.isReportDataEnabledInRoaming();
    }

    @Override
    public boolean isLocationEnabledFromGlobalConfiguration() {
        return endpoint.isLocationEnabledFromGlobalConfiguration();
    }

    @Override
    public boolean isLocationEnabledFromConfiguration(EQService service, EQServiceMode mode) {
        // The endpoint takes the service ordinal first and the mode second, while isServiceActive
        // below takes mode first; keep each order matching its endpoint method. A null service or
        // mode throws NullPointerException here, before any call is made.
        return endpoint.isLocationEnabledFromConfig(service.ordinal(), mode.ordinal());
    }

    @Override
    public boolean isServiceActive(EQServiceMode mode, EQService service) {
        // Mode ordinal first, then service ordinal: the reverse of the location check above.
        return endpoint.isServiceActive(mode.ordinal(), service.ordinal());
    }

    @Override
    public List<EQAnonymousFilter> getAllFieldsNotAnonymised() {
        // A fresh list is built on every call; an empty answer from the endpoint gives an empty
        // list.
        List<EQAnonymousFilter> fields = new ArrayList<>();
        // Each int that comes back is an EQAnonymousFilter ordinal, so 2 becomes values()[2], the
        // third constant. An ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException, so both sides must share the same constant order.
        for (int ordinal : endpoint.getAllFieldsNotAnonymised()) {
            fields.add(EQAnonymousFilter.values()[ordinal]);
        }
        return fields;
    }

    @Override
    public List<EQOnClickStepDetail> getScenarioChainedTests() {
        List<EQOnClickStepDetail> details = new ArrayList<>();
        for (Bundle bundle : endpoint.getScenarioChainedTests()) {
            // Setting this class's loader before getSerializable lets the bundle resolve the step
            // detail classes when it unparcels the stored object.
            bundle.setClassLoader(getClass().getClassLoader());
            // Each bundle holds one step detail under the key "DATA". A missing key yields null,
            // which is added as is. An object of another type throws ClassCastException.
            details.add((EQOnClickStepDetail) bundle.getSerializable("DATA"));
        }
        return details;
    }

    @Override
    public EQLiveData getCurrentConditions(EQLiveDataEnum... filter) {
        // Builds the ordinals in the caller's order, so (A, B) becomes {A.ordinal(), B.ordinal()}.
        // Calling with no arguments sends an empty array.
        int[] ordinals = new int[filter.length];
        for (int i = 0; i < filter.length; i++) {
            ordinals[i] = filter[i].ordinal();
        }
        return endpoint.getCurrentConditions(ordinals);
    }

    @Override
    public void submitCoupon(String code, EQCouponListener listener) {
        // The listener goes to the endpoint as is; the outcome reaches the caller only through it,
        // since nothing is returned.
        endpoint.submitCoupon(code, listener);
    }

    @Override
    public void updateConfiguration(EQConfigurationListener listener) {
        endpoint.updateConfiguration(listener);
    }
}
