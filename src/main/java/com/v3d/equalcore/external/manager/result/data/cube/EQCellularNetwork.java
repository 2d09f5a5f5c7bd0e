/*
 * One cell of a cube, holding a float value for each network generation present.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import java.util.Map;

public interface EQCellularNetwork {
    Map<EQNetworkGeneration, Float> getValuesFromNetworkGeneration();
}
