package com.v3d.equalcore.internal.configuration.server.model.steps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scoring test configuration bean
 *
 */
public class ScoringTest extends Step{

    /**
     * Stays null when the configuration names no module.
     */
    @Expose
    @SerializedName(value = "module")
    @Nullable
    private Integer module = null;

    @Expose
    @SerializedName(value = "parameter")
    @NonNull
    private List<Parameter> parameter = new ArrayList<>();

    /**
     * Read from the "mscoreservers" key. It is only set by deserialization or by the
     * three-argument constructor.
     */
    @Expose
    @SerializedName(value = "mscoreservers")
    @NonNull
    private MscoreServers servers;

    public ScoringTest() {
    }

    /**
     *
     * @param parameter List of {@link Parameter},
     * @param module Module
     * @param servers list of {@link MscoreServers},
     */
    public ScoringTest(@NonNull List<Parameter> parameter, @Nullable Integer module, @NonNull MscoreServers servers) {
        // Keeps the caller's list instance rather than a copy.
        this.parameter = parameter;
        this.module = module;
        this.servers = servers;
    }

    /**
     * Module
     * @return Module
     */
    @Nullable
    public Integer getModule() {
        return module;
    }

    /**
     * Servers
     * @return list of {@link MscoreServers}
     */
    @NonNull
    public MscoreServers getMscoreServers() {
        return servers;
    }

    /**
     * Parameter
     * @return list of {@link Parameter}
     */
    @NonNull
    public List<Parameter> getParameter() {
        return parameter;
    }
}
