/*
 * A radio event result that adds an event id, an aggregated bearer generation, a boxed netstat
 * value and a SIM slot id.
 */
package com.v3d.equalcore.external.manager.result.data.full;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

public interface EQTbmRATData extends EQCommonData {
    EQNetworkGeneration getAggBearerRadio();

    Long getNetstat();

    Integer getSimSlotId();

    int getEventId();
}
