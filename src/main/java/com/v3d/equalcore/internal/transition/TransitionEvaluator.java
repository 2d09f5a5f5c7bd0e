package com.v3d.equalcore.internal.transition;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.server.ServerConfigParams;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.report.batch.ReportBatch;
import com.v3d.equalcore.internal.report.batch.TraceRecord;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKTReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Determines if a configuration transition is required
 */
public class TransitionEvaluator
{
    private static final String TAG = "V3D-EQ-CONFIG";

    @NonNull
    private final TransitionContextBuilder contextBuilder;

    // location
    @NonNull
    private final LastGpsHolder gpsHolder;

    /**
     * Constructor
     *
     * @param contextBuilder builds context to evaluate transitions
     * @param gpsHolder      holder of latest known GPS
     */
    public TransitionEvaluator(@NonNull TransitionContextBuilder contextBuilder, @NonNull LastGpsHolder gpsHolder) {
        this.contextBuilder = contextBuilder;
        this.gpsHolder = gpsHolder;
    }



    /**
     * Determines if a transition into a new configuration is needed
     *
     * @param transitionHistoryBatches transitions to evaluate
     * @param lastConfigurationTimestamp the last timestamp a configuration was updated
     * @return the identifier of the first transition whose filters are satisfied, with the evaluated context, or null
     */
    @Nullable
    public Pair<Integer, ServerConfigParams> getTransitionId(
            @NonNull List<ReportBatch> transitionHistoryBatches,
            @Nullable Long lastConfigurationTimestamp) {

        EQLog.d(TAG, "getTransitionId(" + transitionHistoryBatches + " lastConfigurationTimestamp : " + lastConfigurationTimestamp + ")");

        // build current context against which transitions are evaluated
        final ServerConfigParams configParams = contextBuilder.buildConfiguration(gpsHolder, lastConfigurationTimestamp);

        // Batches are tested in list order and the first match wins, so list order sets priority.
        // An empty list, or no match, returns null.
        for (ReportBatch batch : transitionHistoryBatches) {
            // These arguments are positional. They must stay in the order of the
            // mustTriggerTransition parameters, because several share a type (String, boolean)
            // and a swap would still compile.
            if (mustTriggerTransition(
                    batch,
                    configParams.getGpsPart(),                      // location
                    configParams.getTimestamp(),                   // last time a configuration was updated
                    configParams.getClusterId(),                    // device -> manufacturer
                    configParams.getUrl(),                          // device -> device name
                    configParams.getNetworkName(),                  // os version
                    configParams.isEnabled(),                       // is roaming
                    configParams.getLabel(),                        // dqaVersion
                    configParams.getDescription(),                  // dqa type
                    configParams.getPairs(),                        // sim public land mobile network (PLMN) represents a PLMN code identified using the combination of Mobile Network Code (MNC) and Mobile Country Code (MCC)
                    configParams.isActive()))                     // license is active
            {
                EQLog.d(TAG, "Transition is required, identifier : " + batch.getCount());
                // The batch count is returned as the transition identifier.
                return new Pair<>(batch.getCount(), configParams);
            }
        }

        return null;
    }

    @NonNull
    public LastGpsHolder getGpsHolder() {
        return gpsHolder;
    }

    /**
     * Determines if the configuration is meant for the current OS version
     *
     * @param transitionRecord the current transition to be evaluated
     * @param currentOsVersion current OS version of the device
     * @return true if a transition filter is detected false otherwise
     */
    @VisibleForTesting
    boolean matchesOsVersionFilter(@NonNull TraceRecord transitionRecord, @NonNull String currentOsVersion) {
        EQLog.d(TAG, "isOsVersionFilterDetected : current OS Version : " + currentOsVersion);
        // Matching is exact apart from case, with no version ranges. For example, OS version "11"
        // matches the entry "android:11" but not "Android:11.0".
        final String androidIdentifier = "Android:" + currentOsVersion;
        for (String entry : transitionRecord.getEntries()) {
            if (androidIdentifier.equalsIgnoreCase(entry)) {
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting
    boolean matchesModelFilter(@NonNull TraceRecord transitionRecord, @NonNull String currentModel) {
        EQLog.d(TAG, "isModelFilterDetected : current model : " + currentModel);
        // Matching is an exact, case-insensitive comparison against any entry of the record.
        for (String entry : transitionRecord.getEntries()) {
            if (currentModel.equalsIgnoreCase(entry)) {
                return true;
            }
        }
        return false;
    }

    // app care transition, identified by -1 and built without a last configuration timestamp
    @NonNull
    public Pair<Integer, ServerConfigParams> getAppCareTransition() {
        EQLog.d(TAG, "getTransitionIdOnAppCare()");
        // A null timestamp means only the configuration file's modification time is used. The
        // identifier -1 marks this transition apart from batch identifiers.
        final ServerConfigParams configParams = contextBuilder.buildConfiguration(gpsHolder, null);
        return new Pair<>(-1, configParams);
    }

    /**
     * Evaluates if all the filters of a transition are satisfied
     *
     * @param transitionHistoryBatch the transition whose filters are evaluated
     * @return true if the transition must be triggered, false otherwise
     */
    @VisibleForTesting
    public boolean mustTriggerTransition(
            @NonNull ReportBatch transitionHistoryBatch,
            EQGpsKpiPart gpsKpiPart,                 // Location
            long lastTimeAConfChanged,               // Duration
            String manufacturer,                     // Manufacturer
            String deviceName,                       // deviceName
            String currentOSVer,                     // currentOSVer
            boolean isRoaming,                       // Networkstatus
            String withDQAversion,                   // DQAversion
            @NonNull String withActiveSubscription,  // DQA type
            @NonNull List<Pair<Integer, Integer>> simComb,    // SIM operator (mcc: mnc)
            boolean licenseActive)
    {
        EQLog.d(TAG, "mustTriggerTransition(" + transitionHistoryBatch + ", " + gpsKpiPart + ", " + gpsKpiPart);
        // All records must pass (logical AND), and evaluation stops at the first failing record.
        // Records after it, and their parsing, are never reached.
        for (final TraceRecord record : transitionHistoryBatch.getEntries()) {
            // A record with an unrecognised name keeps false here. It therefore blocks the
            // transition unless it is flagged.
            boolean triggerFlag = false;
            switch (record.getName()) {
                case "os_version":
                    triggerFlag = matchesOsVersionFilter(record, currentOSVer);
                    break;
                case "duration":
                    // The first entry must be an integer number of seconds, since parseInt throws
                    // for anything else.
                    triggerFlag = matchesDurationFilter(lastTimeAConfChanged, Integer.parseInt(record.getFirstEntry()));
                    break;
                case "date":
                    triggerFlag = matchesDateFilter(record.getFirstEntry());
                    break;
                case "location":
                    // Without a GPS part the coordinates stay at 0, which matchesLocationFilter
                    // treats as no position. The filter then yields false.
                    final Location location = new Location("");
                    if (gpsKpiPart != null) {
                        location.setLatitude(gpsKpiPart.getLatitude());
                        location.setLongitude(gpsKpiPart.getLongitude());
                    }
                    triggerFlag = matchesLocationFilter(location, record.getFirstEntry(), record.getTag());
                    break;
                case "sim_operator":
                    // With no SIM operators the flag stays false. matchesSimOperatorFilter would
                    // also return false for an empty list.
                    if (!simComb.isEmpty()){
                        triggerFlag = matchesSimOperatorFilter(record, simComb);
                    }
                    break;
                case "model":
                    triggerFlag = matchesModelFilter(record, deviceName);
                    break;
                case "agent_version":
                    triggerFlag = matchesAgentVersionFilter(record, withDQAversion, withActiveSubscription);
                    break;
                case "manufacturer":
                    triggerFlag = matchesManufacturerFilter(record, manufacturer);
                    break;
                case "license_revocation":
                    // The transition fires when the license is no longer active.
                    triggerFlag = negate(licenseActive);
                    break;
                case "os":
                    // No device value is passed: the OS is always Android here.
                    triggerFlag = matchesOsFilter(record);
                    break;
                case "roaming":
                    triggerFlag = matchesRoamingFilter(record, isRoaming);
                    break;
                default:
                    break;
            }

            /* Logic table, includes flagged entries handling.
             *
             * record status    trigger flag    trigger
             * flagged          false           true
             * flagged          true            false
             * not flagged      true            true
             * not flagged      false           false
             *
             * (trigger flag XOR record flagged) = trigger
             */
            if (!(triggerFlag || record.isFlagged()) || (triggerFlag && record.isFlagged()))
                return false;
        }
        // Reached only when every record passed, so a batch with no records always triggers.
        return true;
    }

    /**
     * Checks whether more than the filter duration has passed since the configuration last changed
     *
     * @param duration             the timestamp of the last configuration change
     * @param durationTransitionDB duration of the filter, in seconds
     * @return true if filter is triggered, otherwise false
     */
    @VisibleForTesting
    boolean matchesDurationFilter(long duration, int durationTransitionDB) {
        EQLog.d(TAG, "isDurationTransitionFilterDetected(" + duration + ", " + durationTransitionDB + ")");
        // A zero or negative filter length, or a missing timestamp (0), never triggers.
        if (durationTransitionDB > 0 && duration > 0) {
            final long currentTime = System.currentTimeMillis();
            // A last-change time in the future also yields false.
            if (currentTime > duration) {
                final long difference = currentTime - duration;
                // The first parameter is a millisecond timestamp, and the filter length is
                // converted from seconds. For example, a last change at 1,000,000 ms with a filter
                // of 600 s triggers once now exceeds 1,600,000 ms. The 1000L keeps the
                // multiplication in long.
                return difference > durationTransitionDB * 1000L;
            }
        }
        return false;
    }


    /**
     * checks if the date has passed already
     *
     * @param dateTransitionDB date of the filter received from the server
     * @return true if filter is triggered, otherwise false
     */
    @VisibleForTesting
    boolean matchesDateFilter(String dateTransitionDB) {
        EQLog.d(TAG, "isDateTransitionFilterDetected : " + dateTransitionDB + " ?");
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. The
            // text has no zone, so it is read in the device's default time zone, and parsing is
            // lenient by default.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            try {
                Date transitionDate = dateFormat.parse(dateTransitionDB);
                Date currentDate = new Date(System.currentTimeMillis());
                EQLog.d(TAG, "Transition date : " + transitionDate);
                EQLog.d(TAG, "Current date : " + currentDate);
                // This test is strict: a current time exactly equal to the filter date does not
                // trigger.
                if (currentDate.after(transitionDate)) {
                    EQLog.d(TAG, "Transition date is outdated");
                    return true;
                }
            } catch (ParseException e) {
                // Unparseable dates are logged and the filter counts as not triggered.
                EQLog.w(TAG, "" + e);
            }
        return false;

    }

    /**
     * In case the the operator is IN -> Filter is positive if the location coordinates are inside the zone
     * In case the the operator is NOT IN -> Filter is positive if the location coordinates are outside the zone
     *
     * @param location        the current location of the device
     * @param polygonAsWkt    the zone received from the server
     * @param locationFilterOperator IN or NOT IN
     * @return true if filter is triggered, otherwise false
     */
    @VisibleForTesting
    boolean matchesLocationFilter(@NonNull Location location, @Nullable String polygonAsWkt, String locationFilterOperator) {
        EQLog.d(TAG, "isLocationTransitionFilterDetected : " + polygonAsWkt + ", Operator : " + locationFilterOperator);

        EQLog.d(TAG, "Found last known location : " + location);
        // A position with a zero latitude or a zero longitude counts as missing, and the filter
        // yields false for both IN and NOT IN.
        if (location.getLatitude() != 0 && location.getLongitude() != 0 && polygonAsWkt != null) {
            try {
                final WKTReader reader = new WKTReader();
                final Geometry wktInGeometry = reader.read(polygonAsWkt);
                EQLog.d(TAG, "Polygon : " + wktInGeometry);
                //creates a point(coordinates) location
                Point point = new GeometryFactory().createPoint(
                        new Coordinate(location.getLongitude(), location.getLatitude()));
                EQLog.d(TAG, "GeoMetryFactory : " + point);
                // JTS contains() is false for a point lying exactly on the polygon boundary. Such
                // a point therefore counts as outside.
                boolean isLocationInZone = wktInGeometry.contains(new GeometryFactory().createPoint(
                        new Coordinate(location.getLongitude(), location.getLatitude())));

                EQLog.d(TAG, "is last location in zone : " + isLocationInZone);
                // if operator is IN or NOT IN
                switch (locationFilterOperator) {
                    // Operator matching is case-sensitive and exact, and any other value yields
                    // false.
                    case "IN":
                        return isLocationInZone;
                    case "NOT IN":
                        return !isLocationInZone;
                    default:
                        return false;
                }
            } catch (com.vividsolutions.jts.io.ParseException e) {
                // Invalid WKT yields false whatever the operator.
                EQLog.w(TAG, "Failed converting coordinates to Polygon");
            }
        } else
            EQLog.d(TAG, "Last known position Not Found or not valid");
        return false;
    }

    /**
     * Determines if the configuration is meant for the current agent version
     *
     * @param transitionRecord the current transition to be evaluated
     * @param currentAgentVersion current version of agent
     * @param currentDqaVersion current DQA type of agent
     * @return true if filter is triggered, otherwise false
     */
    @VisibleForTesting
    boolean matchesAgentVersionFilter(@NonNull TraceRecord transitionRecord,
                                      @Nullable String currentAgentVersion,
                                      @NonNull String currentDqaVersion) {
        EQLog.d(TAG, "isAgentVersionFilterDetected : current agent version : " + currentAgentVersion);
        if (currentAgentVersion != null) {
            // For example, agent version "4.1" with DQA type "T" gives "Android:4.1-T", compared
            // to each entry ignoring case.
            final String agentIdentifier = "Android:" + currentAgentVersion + "-" + currentDqaVersion;

            for (String entry : transitionRecord.getEntries()) {
                if (agentIdentifier.equalsIgnoreCase(entry)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Determines if the configuration is meant for the current manufacturer
     *
     * @param transitionRecord the current transition to evaluate
     * @param currentManufacturer current manufacturer of device
     * @return true if filter is triggered, otherwise false
     */
    @VisibleForTesting
    boolean matchesManufacturerFilter(@NonNull TraceRecord transitionRecord, @NonNull String currentManufacturer) {
        EQLog.d(TAG, "isManufacturerFilterDetected : current manufacturer : " + currentManufacturer);
        for (String entry : transitionRecord.getEntries()) {
            if (currentManufacturer.equalsIgnoreCase(entry)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Determines if the configuration is meant for the current os of device
     *
     * @param transitionRecord the current transition to be evaluated
     * @return true if filter is triggered, otherwise false
     */
    @VisibleForTesting
    boolean matchesOsFilter(@NonNull TraceRecord transitionRecord) {
        EQLog.d(TAG, "isOsFilterDetected : current os : " + "android");
        for (String entry : transitionRecord.getEntries()) {
            // The filter passes when any entry names Android, in any case.
            if ("android".equalsIgnoreCase(entry)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method determines if the configuration is meant for the current network status
     *
     * @param transitionRecord the current transition to be evaluated
     * @param currentIsRoaming if the device is roaming
     * @return true if filter is triggered, otherwise false
     */
    @VisibleForTesting
    boolean matchesRoamingFilter(@NonNull TraceRecord transitionRecord, boolean currentIsRoaming) {
        EQLog.d(TAG, "isRoamingFilterDetected : " + transitionRecord.getFirstEntry() + " current Networkstatus : " + currentIsRoaming);
        // An entry of "1" requires roaming and "0" requires not roaming. Any other value, or a
        // missing entry, yields false.
        if (transitionRecord.getFirstEntry() != null) {
            if (currentIsRoaming) {
                return transitionRecord.getFirstEntry().equalsIgnoreCase("1");
            } else {
                return transitionRecord.getFirstEntry().equalsIgnoreCase("0");
            }
        }
        return false;
    }

    /**
     * Compare current sim operators with each sim operator of the filter
     *
     * @param transitionRecord  the current transition to be evaluated
     * @param currentSimOperators current sim operators
     * @return true if filter is triggered, otherwise false
     */
    @VisibleForTesting
    boolean matchesSimOperatorFilter(@NonNull TraceRecord transitionRecord, @NonNull List<Pair<Integer,Integer>> currentSimOperators) {
        for (String entry : transitionRecord.getEntries()) {
            // An entry matches when any current SIM operator equals it. Operators are
            // printed as plain integers, so MCC 208 with MNC 1 gives "208:1", which does not equal
            // "208:01".
            boolean detected = false;
            for (final Pair<Integer, Integer> item : currentSimOperators) {
                String currentSimOperator = item.first + ":" + item.second;
                EQLog.d(TAG, "isSimOperatorFilterDetected : current sim operator : " + currentSimOperator);
                // With an empty operator list this loop never sets the flag, so no entry
                // matches. The caller checks for emptiness first.
                if (currentSimOperator.equalsIgnoreCase(entry)) {
                    detected = true;
                }
            }
            if (detected) return true;
        }
        return false;
    }

    /**
     * Negate a boolean value
     *
     * @param input value
     * @return the negated value
     */
    @VisibleForTesting
    boolean negate(boolean input) {
        return !input;
    }

}
