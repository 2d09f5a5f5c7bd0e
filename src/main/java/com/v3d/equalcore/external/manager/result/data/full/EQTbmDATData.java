/*
 * A data-state event result that adds an event id, an aggregated bearer generation and a boxed
 * data state.
 */
package com.v3d.equalcore.external.manager.result.data.full;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

public interface EQTbmDATData extends EQCommonData {
    int getEventId();

    EQNetworkGeneration getAggBearerRadio();

    Integer getDataState();
}
