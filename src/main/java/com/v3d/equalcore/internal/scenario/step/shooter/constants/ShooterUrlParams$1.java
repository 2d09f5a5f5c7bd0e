package com.v3d.equalcore.internal.scenario.step.shooter.constants;

import java.util.ArrayList;

// Names of the shooter URL parameters
class ShooterUrlParams$1 extends ArrayList<String> {
    {
        // Names are added in this fixed order.
        add("port");
        add("posttimeout");
        add("nbsocket");
        add("logsextratime");
        add("wifichannels");
        add("cpelist");
    }
}
