/*
 * Posts a configuration request to the configuration endpoint, filling in device, application and
 * crash-protection fields the caller does not set. fetchConfiguration adds the license's dqaId,
 * fixed os and application names, a configuration version and the current safe-mode state to the
 * caller's parameters. It then sends them as a form POST through BaseWebService.
 * ConfigurationRequestParams is a fluent builder whose setters turn typed values into strings and
 * leave out nullable values that are absent.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.utils.HttpUtils;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.params.ParamsBuilder;

import java.io.IOException;
import java.net.URL;

public class ConfigurationWebService extends BaseWebService {

    /**
     * Read once in the constructor; a value of -1 is replaced by 23 when sending.
     */
    private final int configVersion;

    /**
     * Creates a new ConfigurationWebService
     * @param baseUrl base url of the web service
     */
    public ConfigurationWebService(URL baseUrl, @NonNull DefaultConfig customerConfiguration, @NonNull LicenseProvider clientInfo) {
        super("configuration", baseUrl, customerConfiguration, clientInfo);
        configVersion = customerConfiguration.getConfigurationVersion();
    }

    public WebServiceResponse fetchConfiguration(boolean changeProtocol, ConfigurationRequestParams params) throws IOException {

        if(changeProtocol){
            String customerBaseUrl = endpointUrl;
            // The rewritten URL is stored in endpointUrl, so it stays in effect for later calls on
            // this instance even when changeProtocol is false. A malformed URL throws
            // MalformedURLException, which is an IOException.
            endpointUrl = String.valueOf(HttpUtils.changeProtocol("http", new URL(customerBaseUrl)));
        }

        // For example, a stored version of -1 sends 23, while 25 sends 25.
        int configVersionToUse = configVersion != -1 ? configVersion : 23;

        // Loads the license on every call and modifies the caller's params in place, so these
        // fields remain on that object after the call.
        params.setDqaId(clientInfo.loadLicense().getDqaId());
        params.add("os", "android");
        params.add("applicationName", "dqa");
        params.add("configurationVersion", String.valueOf(configVersionToUse));
        boolean isSafeMode = SafeModeManager.getInstance().getState() != SafeModeState.DISABLED;
        // Any state other than DISABLED counts as safe mode and sends 1; DISABLED sends 0.
        params.add("crashProtection", String.valueOf(isSafeMode ? 1 : 0));

        // Sends the entry date while in safe mode and the exit date otherwise; when that date is
        // null, the field is omitted.
        Long lastCrashEvent = isSafeMode ? SafeModeManager.getInstance().getEnterSafeModeDate() : SafeModeManager.getInstance().getExitSafeModeDate();
        if (lastCrashEvent != null) {
            params.add("lastCrashProtectionChange", String.valueOf(lastCrashEvent));
        }


        return executePost(params);
    }

    /**
     * Holds the request fields; fetchConfiguration adds further fields itself just before sending.
     */
    public static class ConfigurationRequestParams extends ParamsBuilder {

        public ConfigurationRequestParams setScenarioVersion(long scenarioVersion) {
            return add("scenarioVersion",String.valueOf(scenarioVersion));
        }

        /**
         * Package-private so that only fetchConfiguration fills it, from the license.
         */
        ConfigurationRequestParams setDqaId(@NonNull String dqaId) {
            return add("dqaId", dqaId);
        }

        public ConfigurationRequestParams setDqaInstallationDirectory(@NonNull String dqaInstallationDirectory) {
            return add("dqaInstallationDirectory", dqaInstallationDirectory);
        }

        public ConfigurationRequestParams setManufacturer(@NonNull String manufacturer) {
            return add("manufacturer", manufacturer);
        }

        public ConfigurationRequestParams setModel(@NonNull String model) {
            return add("model", model);
        }

        public ConfigurationRequestParams setOsVersion(@NonNull String osVersion) {
            return add("osVersion", osVersion);
        }

        public ConfigurationRequestParams setDqaVersion(int dqaVersion) {
            return add("dqaVersion", String.valueOf(dqaVersion));
        }

        public ConfigurationRequestParams setDqaLog(int dqaLog) {
            return add("dqaLog", String.valueOf(dqaLog));
        }

        public ConfigurationRequestParams setScenarioId(int scenarioId) {
            return add("scenarioId", String.valueOf(scenarioId));
        }

        public ConfigurationRequestParams setDetectedTransitionId(int detectedTransitionId) {
            return add("detectedTransitionId", String.valueOf(detectedTransitionId));
        }

        public ConfigurationRequestParams setActive(boolean active) {
            // Booleans travel as 1 or 0, not as true or false.
            return add("active", active ? "1" : "0");
        }

        public ConfigurationRequestParams setLongitudePosition(double lastPosition) {
            // String.valueOf on a double switches to exponent form for small magnitudes; for
            // example, 0.0001 becomes 1.0E-4.
            return add("longitudePosition", String.valueOf(lastPosition));
        }

        public ConfigurationRequestParams setSimMcc(@Nullable Integer simMcc) {
            // Null leaves the key out instead of sending the text null; the other nullable setters
            // below follow the same rule.
            if (simMcc != null) {
                return add("simMcc", String.valueOf(simMcc));
            }
            return this;
        }

        public ConfigurationRequestParams setSimMnc(@Nullable Integer simMnc) {
            if (simMnc != null) {
                return add("simMnc", String.valueOf(simMnc));
            }
            return this;
        }

        public ConfigurationRequestParams setLatitudePosition(double lastPosition) {
            return add("latitudePosition", String.valueOf(lastPosition));
        }

        public ConfigurationRequestParams setAgentVersion(@Nullable String agentVersion) {
            if (agentVersion != null) {
                return add("agentVersion", agentVersion);
            }
            return this;
        }

        public ConfigurationRequestParams setTimestampPosition(long timestampPosition) {
            return add("timestampPosition", String.valueOf(timestampPosition));
        }

        public ConfigurationRequestParams setPendingKpis(@Nullable Integer pendingKpis) {
            if (pendingKpis != null) {
                return add("pendingKpis", String.valueOf(pendingKpis));
            }
            return this;
        }

        public ConfigurationRequestParams setClusterStatus(@Nullable ClusterStatus clusterStatus) {
            if(clusterStatus != null){
                // Sent as the enum ordinal, so reordering the ClusterStatus constants changes the
                // value the server receives.
                return add("clusterStatus", String.valueOf(clusterStatus.ordinal()));
            }
            return this;
        }

        public ConfigurationRequestParams setGroupId(@Nullable Integer groupId) {
            if (groupId != null) {
                return add("groupId", String.valueOf(groupId));
            }
            return this;
        }

        public ConfigurationRequestParams setAdvertisingId(@Nullable String advertisingId) {
            if (advertisingId != null) {
                return add("advertisingId", advertisingId);
            }
            return this;
        }

        @Override
        public ConfigurationRequestParams add(String key, String value) {
            // Narrows the return type so chained calls keep this builder's type; every setter
            // above goes through it.
            return (ConfigurationRequestParams) super.add(key, value);
        }
    }
}
