/*
 * Holds the six client-only parameter names in one constant list, built once when the interface is
 * initialised, through an anonymous ArrayList subclass; the implicit static final fixes only the
 * reference.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the shooter URL parameters.
 */
public interface ShooterUrlParams {

    /**
     * Configuration parameters that are settings of the client, never sent to the server.
     */
    List<String> REMOVE_PARAMS = new ArrayList<String>() {
        {
            // Names are added in this fixed order.
            add("port");
            add("posttimeout");
            add("nbsocket");
            add("logsextratime");
            add("wifichannels");
            add("cpelist");
        }
    };
}
