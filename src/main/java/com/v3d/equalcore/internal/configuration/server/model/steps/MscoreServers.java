/*
 * Holds the list of MscoreServer entries read from "server". It can be built by Gson or from an
 * existing list, and the getter returns the stored list itself.
 */
package com.v3d.equalcore.internal.configuration.server.model.steps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server configuration, read by Gson from the portal's answer.
 */
public class MscoreServers {

    @Expose
    @SerializedName(value = "server")
    private ArrayList<MscoreServer> servers = new ArrayList<>();

    public ArrayList<MscoreServer> getServers() {
        return servers;
    }

    /**
     * Gson uses this no-arg constructor, so the field initializer runs and an absent "server" key
     * leaves an empty list.
     */
    public MscoreServers() {
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach this object. A null argument throws NullPointerException.
     */
    public MscoreServers(List<MscoreServer> servers) {
        this.servers = new ArrayList<>(servers);
    }
}
