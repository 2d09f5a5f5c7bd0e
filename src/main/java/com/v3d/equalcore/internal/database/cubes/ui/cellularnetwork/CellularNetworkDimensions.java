/*
 * Breaks a finished KPI event into cube values for the cellular network table. toDimensionPairs
 * turns the event's end radio info into three (measure type, value) pairs. Each Dimension here
 * calls it and emits one entry per pair, so the date, subscription, quadkey, type and technology
 * lists for an event line up. The date is cut to the UTC day and the position is encoded as a
 * level-23 quadkey. Measure type and technology are stored as enum ordinals, which
 * CellularNetworkCubeReader decodes.
 */
package com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.common.EQLocation;
import com.v3d.equalcore.external.manager.result.data.common.EQSim;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.utils.quadkey.QuadKeyUtils;

import java.util.TimeZone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Dimensions of the cellular network cube.
 */
public class CellularNetworkDimensions {

    static final Dimension dateDimension = new Dimension<Long>("DATE", 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            // The pairs are fetched only to learn how many copies to emit; their values are
            // unused. The event must be both an EQKpiBase and an EQCommonData, or a cast throws.
            List<Pair<CellularNetworkDimensionType, Number>> dimensions = toDimensionPairs(((EQKpiBase) event).getRadioInfoEnd());
            Date date = ((EQCommonData) event).getDate();
            // The calendar is in UTC when the instant is set, so the fields cleared are UTC ones.
            // The result is a 00:00:00.000 UTC timestamp that all events of that UTC day share.
            Calendar dayCalendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
            dayCalendar.setTime(date);
            dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            dayCalendar.set(Calendar.MINUTE, 0);
            dayCalendar.set(Calendar.SECOND, 0);
            dayCalendar.set(Calendar.MILLISECOND, 0);
            // Emits one copy of the same day value per measure: three when end radio info exists,
            // none when it is null.
            for (Pair<CellularNetworkDimensionType, Number> ignored : dimensions) {
                list.add(dayCalendar.getTimeInMillis());
            }
            return list;
        }
    };

    static final Dimension subscriptionIdDimension = new Dimension<Long>("SUBSCRIPTION_ID", -1L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            // An event that is not an EQCommonData yields an empty list.
            if(event instanceof EQCommonData) {
                EQSim sim = ((EQCommonData)event).getSim();
                List<Pair<CellularNetworkDimensionType, Number>> dimensions = toDimensionPairs(((EQKpiBase) event).getRadioInfoEnd());

                for (Pair<CellularNetworkDimensionType, Number> ignored : dimensions) {
                    // A missing SIM or subscription id is stored as -1. This matches the column
                    // default and the value the reader matches for no subscription.
                    if (sim == null || sim.getSubscriptionId() == null) {
                        list.add(-1L);
                    } else {
                        list.add((long) sim.getSubscriptionId().intValue());
                    }
                }
            }
            return list;
        }
    };

    static final Dimension quadKeyDimension = new Dimension<String>("QUAD_KEY", "") {
        @Override
        public List<String> getValues(CubeEvent e) {
            List<String> list = new ArrayList<>(1);
            List<Pair<CellularNetworkDimensionType, Number>> dimensions = toDimensionPairs(((EQKpiBase) e).getRadioInfoEnd());
            EQLocation location = ((EQCommonData) e).getLocation();
            // A position within 0.0000001 of 0 on both axes is treated as no location. For
            // example, (0.00000005, 0.00000003) is ignored, while (0, 2.3) is kept.
            if (location == null
                    || (Math.abs(location.getLatitude()) <= 0.0000001 && Math.abs(location.getLongitude()) <= 0.0000001)) {
                EQLog.d("CubeHelper", String.format("[%s] Ignoring %s event due to null location. %s", getColumnName(), e.getClass().getSimpleName(), e));
                // Returns null rather than an empty list, so the event supplies no quadkey values.
                return null;
            }
            // Level 23 is the finest grain stored; the reader re-parses it at whatever level a
            // caller asks for.
            String quadKey = QuadKeyUtils.toQuadKey(location.getLatitude(), location.getLongitude(), 23);
            for (Pair<CellularNetworkDimensionType, Number> ignored : dimensions) {
                list.add(quadKey);
            }
            return list;
        }
    };

    /**
     * The declaration order fixes the ordinals stored in TYPE and queried by the reader.
     * Reordering the constants would change what stored rows mean.
     */
    public enum CellularNetworkDimensionType {
        SERVED_SIGNAL,
        SERVED_QUALITY,
        SNR
    }

    public static final Dimension<Long> typeDimension = new Dimension<Long>("TYPE", 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            List<Pair<CellularNetworkDimensionType, Number>> dimensions =
                    toDimensionPairs(((EQKpiBase) event).getRadioInfoEnd());
            for (Pair<CellularNetworkDimensionType, Number> pair : dimensions) {
                CellularNetworkDimensionType type = pair.first;
                // Pairs built by toDimensionPairs always carry a type, so this adds one entry per
                // pair.
                if (type != null) {
                    list.add((long) type.ordinal());
                }
            }
            return list;
        }
    };

    public static final Dimension technoDimension = new Dimension<Long>("TECHNO", 0L) {
        @Override
        public List<Long> getValues(CubeEvent e) {
            List<Long> list = new ArrayList<>(1);
            List<Pair<CellularNetworkDimensionType, Number>> dimensions =
                    toDimensionPairs(((EQKpiBase) e).getRadioInfoEnd());
            EQNetworkGeneration data = ((EQCommonData) e).getAggregatedTechnologyEnd();
            for (Pair<CellularNetworkDimensionType, Number> ignored : dimensions) {
                // A null technology is stored as a null entry rather than skipped, which keeps
                // this list the same length as the others.
                if(data!=null) {
                    list.add((long) data.ordinal());
                }else{
                    list.add(null);
                }
            }
            return list;
        }
    };

    /**
     * Turns a radio KPI part into (dimension, value) pairs for the cellular network cube.
     * @param part KPI part
     * @return Pair dimension/values or empty list if part is null
     */
    @NonNull
    static List<Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>> toDimensionPairs(@Nullable EQRadioKpiPart part) {
        List<Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>> pairs = new ArrayList<>();
        // A null part gives an empty list, so every dimension above emits nothing for that event.
        if (part != null) {
            // The pairs are added in the order SERVED_SIGNAL, SERVED_QUALITY, SNR, matching the
            // enum ordinals. getRadioKpiPartExtended() is called with no null check, so a non-null
            // part is expected to carry its extended section.
            pairs.add(new Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>(CellularNetworkDimensions.CellularNetworkDimensionType.SERVED_SIGNAL, part.getRadioKpiPartExtended().getServedSignal()));
            pairs.add(new Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>(CellularNetworkDimensions.CellularNetworkDimensionType.SERVED_QUALITY, part.getRadioKpiPartExtended().getServedQuality()));
            pairs.add(new Pair<CellularNetworkDimensions.CellularNetworkDimensionType, Number>(CellularNetworkDimensions.CellularNetworkDimensionType.SNR, part.getRadioKpiPartExtended().getSnr()));

        }
        return pairs;
    }
}
