package com.v3d.equalcore.internal.scenario.step.shooter.constants;

import java.util.List;

/**
 * Names of the shooter URL parameters.
 */
public interface ShooterUrlParams {

    /**
     * Configuration parameters that are settings of the client, never sent to the server.
     */
    List<String> REMOVE_PARAMS = new ShooterUrlParams$1();
}
