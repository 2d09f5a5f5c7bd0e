/*
 * Defines the outgoing-duration value column of the voice cube table, giving one value for each
 * interval that a call is split into.
 */
package com.v3d.equalcore.internal.alerting.voice;

import com.v3d.equalcore.external.manager.result.data.full.EQVoiceData;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.Column;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class OutDurationColumn {

    public static final Value<Long> outDuration = new Value<Long>("OUT_DURATION", Aggregates.addLong, 0L) {
        @Override
        public List<Long> getValues(CubeEvent baseData) {
            List<Long> values = new ArrayList<Long>(1);
            EQVoiceData intervalData = (EQVoiceData) baseData;
            // Only outgoing calls contribute. For example, a split that yields three dates, one
            // equal to the call's start, with 90000 of speech time gives 90000, 0 and 0.
            if (intervalData.getCallDirection() == EQDirection.OUTGOING.getKey()) {
                for (Date d : Column.splitByInterval(
                        intervalData.getDate(), intervalData.getDuration(),
                        5).keySet()) {
                    // The call's full speech time goes to the interval where the call starts
                    // only; the other intervals get 0 so the summed duration is counted once.
                    values.add(Long.valueOf(d.equals(intervalData.getDate()) ? intervalData.getSpeechTime() : 0L));
                }
            } else {
                // Other calls still get one entry per interval, all null, so the list length
                // matches the DATE dimension, which is split with the same arguments.
                for (Date d : Column.splitByInterval(
                        intervalData.getDate(), intervalData.getDuration(),
                        5).keySet()) {
                    values.add(null);
                }
            }

            return values;
        }
    };
}
