package com.v3d.equalcore.internal.configuration.server.model.steps;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.v3d.equalcore.internal.configuration.server.model.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * MScore Test Ticket definition
 *
 */

public class Mscoretest extends Step {

    /**
     * Stays null when the configuration gives no module.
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
     * Filled from the "mscoreservers" key, not "servers". The no-argument constructor leaves it
     * unset until deserialization fills it.
     */
    @Expose
    @SerializedName(value = "mscoreservers")
    @NonNull
    private MscoreServers servers;

    public Mscoretest() {
    }

    /**
     *
     * @param parameter List of {@link Parameter},
     * @param module Module
     * @param servers list of {@link MscoreServers},
     */
    public Mscoretest(@NonNull List<Parameter> parameter, @Nullable Integer module, @NonNull MscoreServers servers) {
        // The list is stored as given, so later changes by the caller show through getParameter.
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
