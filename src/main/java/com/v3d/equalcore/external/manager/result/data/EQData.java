package com.v3d.equalcore.external.manager.result.data;

import com.v3d.equalcore.internal.cube.CubeEvent;

import java.io.Serializable;

/**
 * A result handed to the client and to the cubes.
 */
public interface EQData extends Serializable, CubeEvent {
}
