/*
 * Defines the DATE dimension of the battery cube, which maps each event to the start of its
 * ten-minute UTC slot so that events in the same slot share one key.
 */
package com.v3d.equalcore.internal.cube.ui.battery;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;

import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BatteryDateFields {

    /**
     * Date field
     */
    public static final Dimension<Long> dateField = new Dimension<Long>("DATE", 0L) {

        // Casts the event to EQCommonData, so any other event type throws ClassCastException; the
        // returned list always holds exactly one value.
        @Override
        public List<Long> getValues (CubeEvent event) {

            List<Long> ldata = new ArrayList<>(1);

            Calendar cal = GregorianCalendar.getInstance();

            cal.setTime(((EQCommonData) event).getDate());
            // Setting UTC after the time keeps the instant but makes the minute field read in UTC:
            // 14:37:25.300 UTC gives minutes 37, 37 % 10 = 7, and the slot becomes 14:30:00.000.
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Compute minutes
            // Get minutes
            int minutes = cal.get(Calendar.MINUTE);
            // Keep only the minutes past the last 0, 10, 20, 30, 40 or 50 minutes
            minutes = minutes % 10;
            // Remove them
            cal.add(Calendar.MINUTE, -minutes);
            // Reset seconds and milliseconds to 0
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            ldata.add(cal.getTimeInMillis());

            return ldata;
        }

    };

}
