package com.v3d.equalcore.internal.coverage;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.full.EQTbmRATData;
import com.v3d.equalcore.internal.cube.Column;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dimension rules of the coverage cube for TBM bearer events.
 *
 */
final class CubeRules {

    /** Rule for the TECHNO column */
    public static final Dimension<Long> technoRule =
            new Dimension<Long>("TECHNO", 0L) {

                // Returns one TECHNO value per interval portion, so the list length matches the
                // DURATION values for the same event.
                @Override
                public List<Long> getValues(CubeEvent event) {
                    List<Long> toReturn = new ArrayList<>(1);

                    EQTbmRATData tbmEvt = (EQTbmRATData) event;
                    // Stored as an ordinal, which CubeCoverageReader turns back into an
                    // EQNetworkGeneration by index.
                    long techno = tbmEvt.getAggBearerRadio().ordinal();
                    // Now split duration to get a record for each interval of time
                    Map<Date, Long> eventDuration = Column.splitByInterval(tbmEvt.getDate(), tbmEvt.getDuration(), 5);

                    // Add value on each portion of duration
                    for (Date ignored : eventDuration.keySet()) {
                        toReturn.add(techno);
                    }

                    return toReturn;
                }
            };

    /** Rule applicable for netstat based duration */
    public static final Dimension<Long> netstatRule =
            new Dimension<Long>("NETSTAT", 0L) {

                @Override
                public List<Long> getValues(CubeEvent event) {
                    EQTbmRATData tbmEvt = (EQTbmRATData) event;

                    // Do not create values if netstat is not known (8, -1 or 0)
                    long netstat = tbmEvt.getNetstat();
                    if(netstat == 8 || netstat == -1 || netstat == 0) {
                        EQLog.d("CubeHelper", String.format(Locale.US, "[%s] Ignoring %s event due to unknown %d netstat. %s",
                                getColumnName(),
                                event.getClass().getSimpleName(),
                                netstat,
                                event));
                        // Returns null, not an empty list, for these codes.
                        return null;
                    }

                    List<Long> toReturn = new ArrayList<>(1);

                    // Now split duration to get a record for each interval of time
                    Map<Date, Long> eventDuration = Column.splitByInterval(tbmEvt.getDate(), tbmEvt.getDuration(), 5);

                    // Add value on each portion of duration
                    for (Date ignored : eventDuration.keySet()) {
                        // The same netstat is repeated for every portion of the event.
                        toReturn.add(netstat);
                    }

                    return toReturn;
                }
            };
}
