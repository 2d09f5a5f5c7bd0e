/*
 * Common shape of provider events: a server id, an int value, a date in milliseconds and a text
 * form, all seen by consumers as EQData.
 */
package com.v3d.equalcore.internal.provider.events;

import com.v3d.equalcore.external.manager.result.data.EQData;

/**
 * An event raised by a KPI provider; the cubes and alerts take it as a result.
 */
public interface EQKpiEventInterface extends EQData {

    /**
     * @return the server id of the event, -1 when it has none
     */
    int getEventId();

    int getIntValue();

    /**
     * @return the time of the event in milliseconds
     */
    long getDate();

    String formatString();
}
