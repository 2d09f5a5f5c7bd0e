/*
 * Defines the day dimension of the voice cube table.
 */
package com.v3d.equalcore.internal.alerting.voice;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.internal.cube.Column;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class VoiceDateColumn {

    /**
     * Gives one value per interval from the same split the duration column uses, each reset to
     * midnight in the device's default time zone. For example, an interval at 14:35:10.250 becomes
     * 00:00:00.000 of that day. Several intervals in one day therefore repeat the same value, and
     * a call that crosses midnight yields two different days.
     */
    public static final Dimension<Long> date = new Dimension<Long>("DATE", 0L) {
        @Override
        public List<Long> getValues(CubeEvent baseData) {

            List<Long> values = new ArrayList<Long>(1);
            EQCommonData intervalData = (EQCommonData) baseData;
            for (Date d : Column.splitByInterval(
                    intervalData.getDate(), intervalData.getDuration(),
                    5).keySet()) {
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(d);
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
