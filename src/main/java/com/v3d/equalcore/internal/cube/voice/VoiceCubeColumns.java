/*
 * Defines the eleven value columns of the voice cube, each turning one voice event into a
 * one-entry list. The entry is a count of 1, a duration, a date or a coordinate when the event
 * matches the column's rule, and null otherwise. Durations and counts are split by call direction,
 * and termination codes sort calls into connected (1, 4, or 5 when outgoing), not connected (5
 * when incoming) and failed (2 or 3). VoiceCubeTable registers all of them, and VoiceCubeReader
 * sums or reads back these columns by the same names.
 */
package com.v3d.equalcore.internal.cube.voice;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.full.EQVoiceData;
import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements all voice cube columns
 */
final class VoiceCubeColumns {

    /**
     * Incoming duration
     */
    public static final Value<Long> inDurationColumn = new Value<Long>("IN_DURATION", Aggregates.addLong, 0L) {

        // Incoming calls give their speech time and any other direction gives null, so the list
        // always has exactly one entry and outgoing calls carry no value in IN_DURATION.
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            if (voiceEvent.getCallDirection() == EQDirection.INCOMING.getKey()) {
                list.add(voiceEvent.getSpeechTime());
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Outgoing duration
     */
    public static final Value<Long> outDurationColumn = new Value<Long>("OUT_DURATION", Aggregates.addLong, 0L) {

        // Mirrors the incoming duration: only an outgoing direction gives the speech time.
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            if (voiceEvent.getCallDirection() == EQDirection.OUTGOING.getKey()) {
                list.add(voiceEvent.getSpeechTime());
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Incoming count
     */
    public static final Value<Long> inCountColumn = new Value<Long>("IN_COUNT", Aggregates.addLong, 0L) {

        // Gives 1 for each incoming call, whatever its termination code, so VoiceCubeReader's SUM
        // of this column counts incoming calls and its IN_COUNT > 0 filter keeps contacts with at
        // least one.
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            if (voiceEvent.getCallDirection() == EQDirection.INCOMING.getKey()) {
                list.add(1L);
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Outgoing count
     */
    public static final Value<Long> outCountColumn = new Value<Long>("OUT_COUNT", Aggregates.addLong, 0L) {

        // Gives 1 for each outgoing call; VoiceCubeReader uses OUT_COUNT > 0 to keep only contacts
        // with at least one outgoing call.
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            if (voiceEvent.getCallDirection() == EQDirection.OUTGOING.getKey()) {
                list.add(1L);
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Connected count
     */
    public static final Value<Long> connectedCountColumn = new Value<Long>("CONNECTED_COUNT", Aggregates.addLong, 0L) {

        // Code 5 counts as connected only when the call is outgoing. For example, an incoming call
        // ending with 5 gives null here and 1 in NOT_CONNECTED_COUNT, while codes 1 and 4 give 1
        // for either direction.
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            int cause = voiceEvent.getTerminationCode();
            if (cause == 1 || cause == 4 || (cause == 5 && (voiceEvent.getCallDirection() == EQDirection.OUTGOING.getKey()))) {
                list.add(1L);
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Not connected count
     */
    public static final Value<Long> notConnectedCountColumn = new Value<Long>("NOT_CONNECTED_COUNT", Aggregates.addLong, 0L) {

        // Covers the other half of the code-5 case: only an incoming call with code 5 gives 1, and
        // VoiceCubeReader reports the sum of this column as the missed count.
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            int cause = voiceEvent.getTerminationCode();
            if (cause == 5 && voiceEvent.getCallDirection() == EQDirection.INCOMING.getKey()) {
                list.add(1L);
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Speech count
     */
    public static final Value<Long> speechCountColumn = new Value<Long>("SPEECH_COUNT", Aggregates.addLong, 0L) {

        // Counts calls with a positive speech time, whatever their direction or code;
        // VoiceCubeReader divides the total duration by the sum of this column to get the average
        // call duration.
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            if (voiceEvent.getSpeechTime() > 0) {
                list.add(1L);
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Failed count
     */
    public static final Value<Long> failedCountColumn = new Value<Long>("FAILED_COUNT", Aggregates.addLong, 0L) {

        // Codes 2 and 3 give 1 here, and the same two codes drive the last-failed date and
        // position columns, so a failed call that has a location fills all four.
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            int cause = voiceEvent.getTerminationCode();
            if (cause == 2 || cause == 3) {
                list.add(1L);
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Latest failed call date
     */
    public static final Value<Long> lastFailedDateColumn = new Value<Long>("LAST_FAILED_DATE", Aggregates.rawLong, 0L) {

        // Stores the event date as a millisecond value for failed calls only; VoiceCubeReader
        // picks the row with the largest positive value and turns it back into a Date.
        @Override
        public List<Long> getValues(CubeEvent event) {
            List<Long> list = new ArrayList<>(1);
            EQVoiceData voiceEvent = (EQVoiceData) event;
            int cause = voiceEvent.getTerminationCode();
            if (cause == 2 || cause == 3) {
                list.add(voiceEvent.getDate().getTime());
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Latitude of the event location
     */
    public static final Value<Double> lastFailedLatitudeColumn = new Value<Double>("LAST_FAILED_POSITION_LATITUDE_NAME", Aggregates.rawDouble, 0.0) {

        @Override
        public List<Double> getValues(CubeEvent event) {
            List<Double> list = new ArrayList<>(1);
            EQCommonData commonData = (EQVoiceData) event;
            int cause = ((EQVoiceData) event).getTerminationCode();
            // Set only for a failed call (codes 2 and 3) that has a location. Otherwise the
            // value is null.
            if ((cause == 2 || cause == 3) && commonData.getLocation() != null) {
                // The latitude is read only after the location null check, so an event without a
                // location gives null instead of throwing.
                list.add(commonData.getLocation().getLatitude());
            } else {
                list.add(null);
            }
            return list;
        }

    };

    /**
     * Longitude of the event location
     */
    public static final Value<Double> lastFailedLongitudeColumn = new Value<Double>("LAST_FAILED_POSITION_LONGITUDE_NAME", Aggregates.rawDouble, 0.0) {

        @Override
        public List<Double> getValues(CubeEvent event) {
            List<Double> list = new ArrayList<>(1);
            EQCommonData commonData = (EQVoiceData) event;
            int cause = ((EQVoiceData) event).getTerminationCode();
            // Same rule as the latitude column: a failed call with a location gives a value, otherwise
            // null.
            if ((cause == 2 || cause == 3) && commonData.getLocation() != null) {
                list.add(commonData.getLocation().getLongitude());
            } else {
                list.add(null);
            }
            return list;
        }

    };

}
