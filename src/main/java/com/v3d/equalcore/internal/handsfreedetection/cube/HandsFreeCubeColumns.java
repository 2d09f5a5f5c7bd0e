/*
 * Defines the dimension columns that split hands-free detection events in the cube: each getValues
 * casts the event to HandsFreeDetectionModel and yields a single Long key, which is an enum
 * ordinal, the raw SIM slot number or the timestamp truncated in UTC. Events of any other type
 * yield an empty list instead of a key. HandsFreeCubeStore picks which of these dimensions make up
 * its table; dateDay and dateHour both use the column name DATE, and the store lists dateHour.
 */
package com.v3d.equalcore.internal.handsfreedetection.cube;

import java.util.TimeZone;

import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Dimensions for the {@link HandsFreeDetectionModel} data.
 */
public class HandsFreeCubeColumns {

    /**
     * Aggregated network generation.
     */
    public static final Dimension<Long> aggregateBearer = new Dimension<Long>("AGGREGATE_BEARER", 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            // Any other event type falls through and yields an empty list rather than a key.
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel) event;
                // The ordinal ties every stored key to the declaration order of the generation
                // enum, so reordering or inserting constants changes what existing rows mean; for
                // voice-call models the aggregator has already put the radio bearer generation
                // here.
                ret.add((long) model.getNetworkGeneration().ordinal());
            }
            return ret;
        }

    };

    /**
     * Date, truncated to the day (UTC).
     */
    public static final Dimension<Long> dateDay = new Dimension<Long>("DATE", 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel)event;
                Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(model.getTimestamp());
                // The calendar is in UTC when the millis are set, so the following field changes
                // apply in UTC. For example, 14:37:12.500 UTC becomes 00:00:00.000 UTC on the
                // same day.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Traced through: events at 23:59 UTC and at 00:01 UTC the next day get two keys
                // exactly one day (86400000 ms) apart, while all events between those two UTC
                // midnights share one key.
                long day = calendar.getTimeInMillis();
                ret.add(day);
            }
            return ret;
        }
    };

    /**
     * Date, truncated to the hour (UTC).
     */
    public static final Dimension<Long> dateHour = new Dimension<Long>("DATE", 0L) {
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel)event;
                // This calendar starts in the device's default zone; the zone is switched to UTC
                // after the instant is set, and the MINUTE read below is then computed for UTC
                // from that instant.
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTimeInMillis(model.getTimestamp());
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Subtracting the current minute count steps back to the start of the hour; with
                // seconds and millis cleared below, 14:37:12.500 UTC becomes 14:00:00.000 UTC, and
                // zones with 30 or 45 minute offsets still get the UTC hour because the minute is
                // read in UTC.
                calendar.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Although named day, this holds the UTC hour start; it is the DATE key the store
                // uses.
                long day = calendar.getTimeInMillis();
                ret.add(day);
            }
            return ret;
        }
    };

    /**
     * Network status.
     */
    public static final Dimension<Long> netState = new Dimension<Long>("NETSTATE", 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {

            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel) event;
                // As with the other enum dimensions, the stored value is an ordinal, so keys
                // depend on the enum's constant order.
                ret.add((long) model.getNetstate().ordinal());
            }
            return ret;
        }
    };

    /**
     * Voice call status.
     */
    public static final Dimension<Long> voiceCall = new Dimension<Long>("VOICE_CALL", 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel) event;
                // This is the same call status the aggregator checks when deciding whether to
                // replace the network generation before insertion.
                ret.add((long) model.getCallStatus().ordinal());
            }
            return ret;
        }

    };

    /**
     * WiFi status on the device.
     */
    public static final Dimension<Long> wifiStatus = new Dimension<Long>("WIFI_STATUS", 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel) event;
                ret.add((long) model.getWiFiStatus().ordinal());
            }
            return ret;
        }

    };

    /**
     * Proximity sensor.
     */
    public static final Dimension<Long> proximity = new Dimension<Long>("PROXIMITY", 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel) event;
                ret.add((long) model.getProximityType().ordinal());
            }
            return ret;
        }

    };

    /**
     * User location, from the activity type.
     */
    public static final Dimension<Long> userLocation = new Dimension<Long>("USER_LOCATION", 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel) event;
                ret.add((long) model.getActivityType().ordinal());
            }
            return ret;
        }

    };

    /**
     * Hands free type.
     */
    public static final Dimension<Long> handsFreeType = new Dimension<Long>("HANDS_FREE_TYPE", 0L) {

        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel) event;
                ret.add((long) model.getHandsFreeType().ordinal());
            }
            return ret;
        }

    };

    /**
     * SIM slot identifier
     */
    public static final Dimension<Long> simSlot = new Dimension<Long>("SIM_SLOT", -1L) {

        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> ret = new ArrayList<>(1);
            if (event instanceof HandsFreeDetectionModel) {
                HandsFreeDetectionModel model = (HandsFreeDetectionModel) event;
                // Unlike the enum dimensions, this keeps the slot number itself, and this
                // dimension is declared with -1 instead of 0 as its second constructor argument.
                ret.add((long) model.getSimSlotIdentifier());
            }
            return ret;
        }

    };

}
