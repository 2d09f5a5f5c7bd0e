/*
 * Bundles a server configuration, a provider filter and a settings object into one value that is
 * passed around as a unit. All three references are set once in the constructor, held in final
 * fields and returned unchanged by the getters. The class adds no logic of its own.
 */
package com.v3d.equalcore.internal.observer;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.MarkerInterface;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;

/**
 * Holds a server configuration, a provider filter and settings together
 */
public class ConfigBundle {


    //
    //  --------------------- FIELDS ----------------------------------------------------------
    //


    @Nullable
    private final ServerConfiguration serverConfig;

    @Nullable
    private final ProviderFilter probe;

    @Nullable
    private final MarkerInterface settings;


    //
    //  -------------------- CONSTRUCTOR ------------------------------------------------------
    //

    public ConfigBundle(@Nullable ServerConfiguration serverConfig, @Nullable ProviderFilter probe, @Nullable MarkerInterface settings) {
        // None of the arguments is checked, so any of them may be null; the matching getter then
        // returns null and callers must handle that.
        this.serverConfig = serverConfig;
        this.probe = probe;
        this.settings = settings;
    }


    //
    //  -------------------- PUBLIC GETTERS ---------------------------------------------------
    //


    @Nullable
    public MarkerInterface getSettings() {
        return settings;
    }

    @Nullable
    public ProviderFilter getProbe() {
        return probe;
    }

    @Nullable
    public ServerConfiguration getServerConfig() {
        return serverConfig;
    }
}
