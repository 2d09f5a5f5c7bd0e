/*
 * Wraps the parsed portal answer and answers questions about it. Gson fills only the nested
 * response.configuration path, while the two public fields sit beside it. getConfiguration unwraps
 * the response, isValid and getProtocol build on it, and hasOneServiceEnabled walks every service
 * section to see whether any of them is on.
 */
package com.v3d.equalcore.internal.configuration.server.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.MarkerInterface;
import com.v3d.equalcore.internal.configuration.server.model.slm.Slm;

/**
 * The portal's configuration answer, read by Gson from its "response" object.
 */
public class ServerConfiguration implements MarkerInterface {

    /**
     * Reception time of the configuration, set by the loader.
     */
    public long mConfigReceptionDate;

    /**
     * Path of the downloaded configuration file, set by the loader.
     */
    @Nullable
    public String mPath;

    @Expose
    @SerializedName(value = "response")
    private Response response;

    /**
     * Exists only to mirror the JSON nesting, so the configuration object is found under
     * "response".
     */
    static class Response {
        @Expose
        @SerializedName(value = "configuration")
        Configuration configuration;
    }

    public Configuration getConfiguration() {
        // Returns null both when there is no "response" object and when it has no "configuration",
        // so callers need a single null check.
        return response != null ? response.configuration : null;
    }

    /**
     * A configuration is usable once it names the portal it comes from.
     */
    public boolean isValid() {
        // Example: a response with a configuration but no portal URL gives false, and getProtocol
        // then returns null.
        return getConfiguration() != null && getConfiguration().getPortalurl() != null;
    }

    /**
     * @return the protocol of the portal URL, or null without one
     */
    @Nullable
    public String getProtocol() {
        // Calls isValid first so the chain never dereferences a null configuration or portal URL.
        return isValid() ? getConfiguration().getPortalurl().getProtocol() : null;
    }

    /**
     * @return true when at least one service of the configuration collects
     */
    public boolean hasOneServiceEnabled() {
        Configuration c = getConfiguration();
        if (c == null) {
            return false;
        }
        // Each entry is null when its section is absent, so a missing section counts as off
        // instead of throwing; voice reads getSlmVoice where the others read getSlm.
        Slm[] slms = {
                c.getVoice() != null ? c.getVoice().getSlmVoice() : null,
                c.getSms() != null ? c.getSms().getSlm() : null,
                c.getMms() != null ? c.getMms().getSlm() : null,
                c.getPdp() != null ? c.getPdp().getSlm() : null,
                c.getNetstat() != null ? c.getNetstat().getSlm() : null,
                c.getIsho() != null ? c.getIsho().getSlm() : null,
                c.getCoverage() != null ? c.getCoverage().getSlm() : null,
                c.getApplication() != null ? c.getApplication().getSlm() : null,
                c.getHandsFree() != null ? c.getHandsFree().getSlm() : null,
                c.getApplicationStatistics() != null ? c.getApplicationStatistics().getSlm() : null};
        // Returns on the first enabled slm, so the order of the array does not change the result.
        for (Slm slm : slms) {
            if (slm != null && slm.isEnable()) {
                return true;
            }
        }
        // Example: with every slm off and no chained tests, a time-based monitoring section
        // listing one service still makes the method return true.
        return (c.getChainedTests() != null && c.getChainedTests().getSsm() != null && c.getChainedTests().getSsm().isEnable())
                || (c.getTimebasedmonitoring() != null && !c.getTimebasedmonitoring().getService().isEmpty());
    }
}
