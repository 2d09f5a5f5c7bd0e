/*
 * Turns each application volume event into the dimension columns of the volume cube, one list per
 * column, with three entries for every day the event spans so that one day yields a Mobile, a
 * Roaming and a Wifi row. The DATE, TECHNO, PACKAGE and SUBSCRIPTION_ID lists are built with the
 * same loop over the keys of Column.splitByInterval, so position i in each list refers to the same
 * day and techno, in step with the amounts built in VolumeColumns. Events whose package name ends
 * in ".*" make the first three dimensions return null instead of a list.
 */
package com.v3d.equalcore.internal.alerting.cube.volume;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.light.EQApplicationVolumeDataLight;
import com.v3d.equalcore.internal.provider.events.EQVolumePerApplicationChanged;
import com.v3d.equalcore.internal.cube.Column;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Cube dimensions for alerting on volume.
 *
 */
public final class VolumeAlertingDimensions {

    /**
     * The type of network techno.
     */
    public enum TechnoType {
        /**
         * The ordinal, not the name, is what gets stored and queried: VolumeAlertingCube filters
         * TECHNO with it and VolumeUsageDatabase maps it back through values(), so reordering
         * these constants changes the meaning of rows already stored.
         */
        Mobile,
        Roaming,
        Wifi
    }

    // Date is stored as a truncated epoch timestamp expressed in milliseconds
    public static final Dimension<Long> DATE_DIMENSION = new Dimension<Long>("DATE", 0L) {
        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            EQApplicationVolumeDataLight data = (EQApplicationVolumeDataLight) event;
            // Package names ending in ".*" are aggregates; returning null keeps them out of this
            // column, and the same check appears in every per-event column except SUBSCRIPTION_ID.
            if (data.getPackageName().endsWith(".*")) {
                EQLog.d("CubeHelper", String.format(Locale.US,
                        "[%s] Ignoring %s event due to %s aggregated package name. %s",
                        getColumnName(), event.getClass().getSimpleName(), data.getPackageName(), event));
                return null;
            }

            List<Long> values = new ArrayList<>();
            Date start = new Date(data.getDate());
            // One key per calendar day touched by the interval from start over the event's
            // duration; only the keys are used here, the per-day Long values are ignored.
            Map<Date, Long> splitList = Column.splitByInterval(start, data.getDuration(), Calendar.DATE);
            for (Date value : splitList.keySet()) {
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(value);
                // Switching the zone after setTime keeps the instant, so the following sets
                // truncate to midnight of the UTC day; for example 02:30 UTC becomes 00:00:00.000
                // UTC of that same day.
                calendar.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long timeInMillis = calendar.getTimeInMillis();
                values.add(timeInMillis);
                // Added three times, once for each TechnoType row of this day; an event spanning
                // two days therefore yields six values.
                values.add(timeInMillis);
                values.add(timeInMillis);
            }
            return values;
        }
    };

    // Techno type stored as the ordinal of TechnoType
    public static final Dimension<Long> TECHNO_DIMENSION = new Dimension<Long>("TECHNO", 0L) {
        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            EQApplicationVolumeDataLight data = (EQApplicationVolumeDataLight) event;
            if (data.getPackageName().endsWith(".*")) {
                EQLog.d("CubeHelper", String.format(Locale.US,
                        "[%s] Ignoring %s event due to %s aggregated package name. %s",
                        getColumnName(), event.getClass().getSimpleName(), data.getPackageName(), event));
                return null;
            }

            List<Long> values = new ArrayList<>();
            Date start = new Date(data.getDate());
            Map<Date, Long> splitList = Column.splitByInterval(start, data.getDuration(), Calendar.DATE);
            for (Date ignored : splitList.keySet()) {
                // We store all 3 values
                values.add((long) TechnoType.Mobile.ordinal());
                values.add((long) TechnoType.Roaming.ordinal());
                values.add((long) TechnoType.Wifi.ordinal());
            }
            return values;
        }
    };

    // The package name string
    public static final Dimension<String> PACKAGE_DIMENSION = new Dimension<String>("PACKAGE", "") {
        @Override
        public List<String> getValues(@NonNull CubeEvent event) {
            EQApplicationVolumeDataLight data = (EQApplicationVolumeDataLight) event;
            if (data.getPackageName().endsWith(".*")) {
                EQLog.d("CubeHelper", String.format(Locale.US,
                        "[%s] Ignoring %s event due to %s aggregated package name. %s",
                        getColumnName(), event.getClass().getSimpleName(), data.getPackageName(), event));
                return null;
            }

            List<String> values = new ArrayList<>();
            Date start = new Date(data.getDate());
            Map<Date, Long> splitList = Column.splitByInterval(start, data.getDuration(), Calendar.DATE);
            for (Date ignored : splitList.keySet()) {
                // We store the package name for each aggregated interval
                values.add(data.getPackageName());
                values.add(data.getPackageName());
                values.add(data.getPackageName());
            }
            return values;
        }
    };

    /**
     * Unlike the other dimensions this one has no ".*" check and defaults to -1, the id also
     * written when the event carries no subscription id; VolumeAlertingCube queries with the id
     * resolved from the SIM slot.
     */
    public static final Dimension<Long> SUBSCRIPTION_DIMENSION = new Dimension<Long>("SUBSCRIPTION_ID", -1L){
        @Override
        public List<Long> getValues(@NonNull CubeEvent event) {
            List<Long> values = new ArrayList<>(1);
            // Events of any other type yield an empty list rather than null.
            if (event instanceof EQVolumePerApplicationChanged) {
                Integer subscriptionId = ((EQVolumePerApplicationChanged) event).getSubscriptionId();
                EQApplicationVolumeDataLight data = (EQApplicationVolumeDataLight) event;
                Date start = new Date(data.getDate());
                Map<Date, Long> splitList = Column.splitByInterval(start, data.getDuration(), Calendar.DATE);
                long id = subscriptionId != null ? subscriptionId : -1L;
                for (Date ignored : splitList.keySet()) {
                    values.add(id);
                    values.add(id);
                    values.add(id);
                }
            }
            return values;
        }
    };
}
