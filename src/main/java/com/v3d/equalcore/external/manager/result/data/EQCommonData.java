/*
 * Fields shared by every service result: service and mode, id, date, location and SIM, the battery
 * at the start and the end, and the network technology and radio at the end of the measure. The
 * service-specific result interfaces extend it and add their own values.
 */
package com.v3d.equalcore.external.manager.result.data;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.common.EQBattery;
import com.v3d.equalcore.external.manager.result.data.common.EQLocation;
import com.v3d.equalcore.external.manager.result.data.common.EQRadio;
import com.v3d.equalcore.external.manager.result.data.common.EQSim;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

import java.util.Date;

/**
 * What every result of a service tells: when, where, on which sim and network, with which battery.
 */
public interface EQCommonData extends EQData {
    EQService getService();

    EQServiceMode getMode();

    EQLocation getLocation();

    int getId();

    Date getDate();

    EQSim getSim();

    EQNetworkGeneration getAggregatedTechnologyEnd();

    EQRadio getRadioEnd();

    /**
     * @return the duration of the measure in milliseconds
     */
    long getDuration();

    /**
     * Together with getBatteryBegin, gives the battery change across the measure.
     */
    EQBattery getBatteryEnd();

    EQBattery getBatteryBegin();
}
