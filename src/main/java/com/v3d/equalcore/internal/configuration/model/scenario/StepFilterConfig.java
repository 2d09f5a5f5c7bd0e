/*
 * Immutable holder of the one network generation a step is filtered on; the value is stored as
 * given and nothing here rejects null.
 */
package com.v3d.equalcore.internal.configuration.model.scenario;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

/**
 * A step runs only on the network generation of its filters.
 */
public class StepFilterConfig {

    private final EQNetworkGeneration networkGeneration;

    public StepFilterConfig(EQNetworkGeneration networkGeneration) {
        this.networkGeneration = networkGeneration;
    }

    public EQNetworkGeneration getNetworkGeneration() {
        return networkGeneration;
    }
}
