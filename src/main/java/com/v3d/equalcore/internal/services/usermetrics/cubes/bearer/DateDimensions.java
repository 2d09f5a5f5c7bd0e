package com.v3d.equalcore.internal.services.usermetrics.cubes.bearer;

import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;

import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class define a dates
 *
 *  UTC date timestamp at midnight
 */
public class DateDimensions {
    /**
     * DATE as a date timestamp.
     */
    static final Dimension<Long> dateDimension =
            new Dimension<Long>("DATE", 0L) {
                @Override
                public List<Long> getValues(CubeEvent event) {
                    List<Long> values = new ArrayList<>(1);

                    // Events other than BearerSnapshot yield an empty list, not null.
                    if (event instanceof BearerSnapshot) {
                        BearerSnapshot snapshot = (BearerSnapshot) event;

                        Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));

                        calendar.setTimeInMillis(snapshot.getTimestamp());
                        // The zone is UTC before the instant is set and the fields are cleared, so
                        // UTC fields are zeroed. For example, 90,000,000 ms becomes 86,400,000.
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        values.add(calendar.getTimeInMillis());
                    }

                    return values;
                }
            };
}
