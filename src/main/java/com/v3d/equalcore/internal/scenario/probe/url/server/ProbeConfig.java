/*
 * Holds the per-probe values (host, timeout, group id, network type, test URL) that are set once
 * through Builder. BestServerSelector reads them when it builds check URLs. The fields have no
 * setters, so a built instance does not change afterwards.
 */
package com.v3d.equalcore.internal.scenario.probe.url.server;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;

public class ProbeConfig {

    @Nullable
    private Integer groupId;
    @NonNull
    private String host;
    @NonNull
    private EQNetworkType networkType;
    @Nullable
    private String testUrl;
    private int timeout;

    public static Builder builder() {
        return new Builder();
    }

    private ProbeConfig(Builder builder) {
        networkType = builder.networkType;
        groupId = builder.groupId;
        testUrl = builder.testUrl;
        host = builder.host;
        timeout = builder.timeout;
    }

    public static final class Builder {
        private EQNetworkType networkType;
        private Integer groupId;
        private String testUrl;
        private String host;
        private int timeout;

        private Builder() {

        }

        /**
         * Each setter stores its argument in the field named by its parameter, not by the method.
         * bssid sets testUrl, cellId sets groupId, dqaId sets host, campaignId sets timeout and
         * technologyBearer sets networkType.
         */
        public Builder technologyBearer(EQNetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder bssid(String testUrl) {
            this.testUrl = testUrl;
            return this;
        }

        public Builder cellId(Integer groupId) {
            this.groupId = groupId;
            return this;
        }


        public Builder dqaId(String host) {
            this.host = host;
            return this;
        }


        public Builder campaignId(int timeout) {
            this.timeout = timeout;
            return this;
        }


        /**
         * No field is checked here; anything never set stays null, or 0 for timeout.
         */
        public ProbeConfig build() {
            return new ProbeConfig(this);
        }
    }

    public int getTimeout() {
        return timeout;
    }

    @Nullable
    public Integer getGroupId() {
        return groupId;
    }

    @NonNull
    public String getHost() {
        return host;
    }

    @NonNull
    public EQNetworkType getNetworkType() {
        return networkType;
    }

    @Nullable
    String getTestUrl() {
        return testUrl;
    }
}
