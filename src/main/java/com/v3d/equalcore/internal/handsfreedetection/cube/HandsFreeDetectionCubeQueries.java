package com.v3d.equalcore.internal.handsfreedetection.cube;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.external.manager.result.enums.ProximityType;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.utils.EnumConverter;
import com.v3d.equalcore.internal.utils.sql.SqlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Specific query methods for the HandsFreeDetection cube.
 */
public class HandsFreeDetectionCubeQueries {

    /**
     * Get a list of models
     *
     * @param startTimestamp startTimestamp to apply to the query (optional)
     * @param endTimestamp   endTimestamp to apply to the query (optional)
     * @param db             the database to query on
     * @param cubeName       the cube name to query on
     * @return all the queries models
     */
    public static List<HandsFreeDetectionModel> queryHandsFreeModels(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @Nullable Integer simSlot) {

        // Create a list of HandsFreeDetectionModel
        List<HandsFreeDetectionModel> handsFreeModels = new ArrayList<>();

        // Create needed columns
        List<String> neededColumns = new ArrayList<String>(){{
            // This order only shapes the SELECT. Rows are read by column name, not by position.
            add(HandsFreeCubeColumns.dateHour.getColumnName());
            add(HandsFreeCubeColumns.aggregateBearer.getColumnName());
            add(HandsFreeCubeColumns.netState.getColumnName());
            add(HandsFreeCubeColumns.proximity.getColumnName());
            add(HandsFreeCubeColumns.userLocation.getColumnName());
            add(HandsFreeCubeColumns.voiceCall.getColumnName());
            add(HandsFreeCubeColumns.wifiStatus.getColumnName());
            add(HandsFreeCubeColumns.handsFreeType.getColumnName());
            add(HandsFreeCubeColumns.simSlot.getColumnName());
            add(HandsFreeCubeMetrics.count.getColumnName());
            add(HandsFreeCubeMetrics.useDuration.getColumnName());
        }};

        // Add WHERE clause
        String whereString = buildWhereClause(startTimestamp, endTimestamp, simSlot);

        // Query
        String query = "SELECT " + SqlUtils.joinColumns(neededColumns) + " FROM " + cubeName + whereString;
        EQLog.d("HandsFreeDetectionCube", query);
        // cubeName and the WHERE values are spliced into the SQL as written, with no bind
        // arguments. cubeName must be an existing table name.
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                // An empty result skips moveToFirst and returns an empty list.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // Create a builder
                        HandsFreeDetectionModel.Builder builder = new HandsFreeDetectionModel.Builder();

                        // Set timestamp
                        builder.setTimestamp(cursor.getLong(cursor.getColumnIndex(HandsFreeCubeColumns.dateHour.getColumnName())));

                        // Network generation
                        int agg = cursor.getInt(cursor.getColumnIndex(HandsFreeCubeColumns.aggregateBearer.getColumnName()));
                        // The column stores an ordinal, so decoding it depends on the converter's
                        // enum order staying fixed.
                        builder.setNetworkGeneration(EnumConverter.NetworkGenerationConverter.generationFromOrdinal(agg));

                        //Network status index
                        int behaviour = cursor.getInt(cursor.getColumnIndex(HandsFreeCubeColumns.netState.getColumnName()));
                        builder.setNetstate(EnumConverter.networkStatusFromOrdinal(behaviour));

                        //Proximity index
                        int proxIndex = cursor.getInt(cursor.getColumnIndex(HandsFreeCubeColumns.proximity.getColumnName()));
                        // The stored value indexes ProximityType.values(). A value outside that
                        // range throws ArrayIndexOutOfBoundsException. A constant with no case
                        // here leaves the proximity unset (null).
                        switch (ProximityType.values()[proxIndex]) {
                            case UNKNOWKN:
                                builder.setProximityType(ProximityType.UNKNOWKN);
                                break;

                            case NEAR:
                                builder.setProximityType(ProximityType.NEAR);
                                break;

                            case FAR:
                                builder.setProximityType(ProximityType.FAR);
                                break;
                        }

                        //ActivityType index
                        int activityIndex = cursor.getInt(cursor.getColumnIndex(HandsFreeCubeColumns.userLocation.getColumnName()));
                        builder.setActivityType(EnumConverter.ActivityTypeIndexConverter.activityTypeFromOrdinal(activityIndex));

                        //CallStatus index
                        int statusIndex = cursor.getInt(cursor.getColumnIndex(HandsFreeCubeColumns.voiceCall.getColumnName()));
                        // This is an ordinal into HandsFreeVoiceStatus.values(). Reordering that
                        // enum changes how stored rows read back, and an out-of-range value
                        // throws.
                        builder.setCallStatus(HandsFreeVoiceStatus.values()[statusIndex]);

                        //WiFi status index
                        int wifiIndex = cursor.getInt(cursor.getColumnIndex(HandsFreeCubeColumns.wifiStatus.getColumnName()));
                        builder.setWiFiStatus(EnumConverter.wifiStatusFromOrdinal(wifiIndex));

                        //Handsfree type index
                        int handfreeIndex = cursor.getInt(cursor.getColumnIndex(HandsFreeCubeColumns.handsFreeType.getColumnName()));
                        builder.setHandsFreeType(EnumConverter.HandsFreeTypeConverter.handsFreeTypeFromOrdinal(handfreeIndex));

                        //Sim slot
                        int simSlotIndex = cursor.getInt(cursor.getColumnIndex(HandsFreeCubeColumns.simSlot.getColumnName()));
                        // The stored slot number is used as it is, with no range check.
                        builder.setSimSlotIdentifier(simSlotIndex);

                        //Duration
                        builder.setDuration(cursor.getLong(cursor.getColumnIndex(HandsFreeCubeMetrics.useDuration.getColumnName())));

                        //Count
                        builder.setCount(cursor.getInt(cursor.getColumnIndex(HandsFreeCubeMetrics.count.getColumnName())));

                        // Each row becomes one model, in cursor order.
                        handsFreeModels.add(builder.build());

                    } while (cursor.moveToNext());
                }
            } finally {
                // finally closes the cursor even when a conversion throws midway. The exception
                // then propagates, and the partial list is dropped.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return handsFreeModels;
    }

    /**
     * Generic query method to get durations for given dimension
     *
     * @param startTimestamp the start timestamp (optional)
     * @param endTimestamp   The end timestamp (optional)
     * @param db             the database to query one
     * @param cubeName       the cube name to query on
     * @param dimension      the dimension to aggregate duration on
     * @return the resulting mapping between dimension value and duration
     */
    @NonNull
    public static HashMap<Integer, Long> queryDurations(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @NonNull Dimension dimension, @Nullable Integer simSlot) {

        // Create needed columns
        List<String> neededColumns = new ArrayList<String>(){{
            // The dimension column is selected so that its value can serve as the map key.
            add(dimension.getColumnName());
        }};

        // Create needed metrics
        List<String> duration = new ArrayList<String>(){{
            add(HandsFreeCubeMetrics.useDuration.getColumnName());
        }};

        // Add WHERE clause
        String whereClause = buildWhereClause(startTimestamp, endTimestamp, simSlot);
        String groupByClause = dimension.getColumnName();

        // Query
        String query = "SELECT " + SqlUtils.aggregateColumns(neededColumns, duration, "aggregated_duration") + " FROM " + cubeName + whereClause + SqlUtils.groupBy(groupByClause);
        EQLog.d("HandsFreeDetectionCube", query);
        HashMap<Integer, Long> result = new HashMap<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        int dimensionValue = cursor.getInt(cursor.getColumnIndex(dimension.getColumnName()));
                        long durationValue = cursor.getInt(cursor.getColumnIndex("aggregated_duration"));
                        result.put(dimensionValue, durationValue);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Generic query method to get durations for network generation
     *
     * @param startTimestamp the start timestamp (optional)
     * @param endTimestamp   The end timestamp (optional)
     * @param db             the database to query one
     * @param cubeName       the cube name to query on
     * @return the resulting list
     */
    @NonNull
    public static HashMap<EQNetworkGeneration, Long> queryNetworkGenerationDurations(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @Nullable Integer simSlot) {
        // An empty query result gives an empty map, never null.
        HashMap<EQNetworkGeneration, Long> result = new HashMap<>();
        HashMap<Integer, Long> aggregateDurations = queryDurations(startTimestamp, endTimestamp, db, cubeName, HandsFreeCubeColumns.aggregateBearer, simSlot);

        for (int key : aggregateDurations.keySet()) {
            // Keys are ordinals into EQNetworkGeneration.values(). A stored value outside the
            // range throws instead of being skipped.
            result.put(EQNetworkGeneration.values()[key], aggregateDurations.get(key));
        }

        return result;
    }

    /**
     * @param startTimestamp the start timestamp (optional)
     * @param endTimestamp   The end timestamp (optional)
     * @param db             the database to query one
     * @param cubeName       the cube name to query on
     * @return the resulting list of mapping between given element and the associated durations in ms
     */
    @NonNull
    public static HashMap<HandsFreeType, Long> queryHandsFreeTypeDurations(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @Nullable Integer simSlot) {
        HashMap<HandsFreeType, Long> result = new HashMap<>();
        HashMap<Integer, Long> aggregateDurations = queryDurations(startTimestamp, endTimestamp, db, cubeName, HandsFreeCubeColumns.handsFreeType, simSlot);

        for (int key : aggregateDurations.keySet()) {
            // The same ordinal rule applies: reordering HandsFreeType changes the meaning of
            // stored keys.
            result.put(HandsFreeType.values()[key], aggregateDurations.get(key));
        }

        return result;
    }

    /**
     * @param startTimestamp the start timestamp (optional)
     * @param endTimestamp   The end timestamp (optional)
     * @param db             the database to query one
     * @param cubeName       the cube name to query on
     * @return the resulting list of mapping between given element and the associated durations in ms
     */
    @NonNull
    public static HashMap<EQNetworkStatus, Long> queryNetStatusDurations(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @Nullable Integer simSlot) {
        HashMap<EQNetworkStatus, Long> result = new HashMap<>();
        HashMap<Integer, Long> aggregateDurations = queryDurations(startTimestamp, endTimestamp, db, cubeName, HandsFreeCubeColumns.netState, simSlot);

        for (int key : aggregateDurations.keySet()) {
            // Keys index EQNetworkStatus.values(), so the enum order must match what was stored.
            result.put(EQNetworkStatus.values()[key], aggregateDurations.get(key));
        }

        return result;
    }

    /**
     * @param startTimestamp the start timestamp (optional)
     * @param endTimestamp   The end timestamp (optional)
     * @param db             the database to query one
     * @param cubeName       the cube name to query on
     * @return the resulting list of mapping between given element and the associated durations in ms
     */
    @NonNull
    public static HashMap<ProximityType, Long> queryProximityDurations(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @Nullable Integer simSlot) {
        HashMap<ProximityType, Long> result = new HashMap<>();
        HashMap<Integer, Long> aggregateDurations = queryDurations(startTimestamp, endTimestamp, db, cubeName, HandsFreeCubeColumns.proximity, simSlot);

        for (int key : aggregateDurations.keySet()) {
            // Keys index ProximityType.values(). An unknown stored ordinal throws here.
            result.put(ProximityType.values()[key], aggregateDurations.get(key));
        }

        return result;
    }

    /**
     * @param startTimestamp the start timestamp (optional)
     * @param endTimestamp   The end timestamp (optional)
     * @param db             the database to query one
     * @param cubeName       the cube name to query on
     * @return the resulting list of mapping between given element and the associated durations in ms
     */
    @NonNull
    public static HashMap<Integer, Long> queryIndexDurations(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @Nullable Integer simSlot) {
        HashMap<Integer, Long> result = new HashMap<>();
        // The sim slot is grouped on, and its raw integer values are kept as keys without
        // conversion.
        HashMap<Integer, Long> aggregateDurations = queryDurations(startTimestamp, endTimestamp, db, cubeName, HandsFreeCubeColumns.simSlot, simSlot);

        for (int key : aggregateDurations.keySet()) {
            result.put(key, aggregateDurations.get(key));
        }

        return result;
    }

    /**
     * @param startTimestamp the start timestamp (optional)
     * @param endTimestamp   The end timestamp (optional)
     * @param db             the database to query one
     * @param cubeName       the cube name to query on
     * @return the resulting list of mapping between given element and the associated durations in ms
     */
    @NonNull
    public static HashMap<EQNetworkStatus, Long> queryRadioNetStatusDurations(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @Nullable Integer simSlot) {
        HashMap<EQNetworkStatus, Long> result = new HashMap<>();
        HashMap<Integer, Long> aggregateDurations = queryDurations(startTimestamp, endTimestamp, db, cubeName, HandsFreeCubeColumns.userLocation, simSlot);

        for (int key : aggregateDurations.keySet()) {
            result.put(EQNetworkStatus.values()[key], aggregateDurations.get(key));
        }

        return result;
    }

    /**
     * @param startTimestamp the start timestamp (optional)
     * @param endTimestamp   The end timestamp (optional)
     * @param db             the database to query one
     * @param cubeName       the cube name to query on
     * @return the resulting list of mapping between given element and the associated durations in ms
     */
    @NonNull
    public static HashMap<HandsFreeVoiceStatus, Long> queryVoiceStatusDurations(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @Nullable Integer simSlot) {
        HashMap<HandsFreeVoiceStatus, Long> result = new HashMap<>();
        HashMap<Integer, Long> aggregateDurations = queryDurations(startTimestamp, endTimestamp, db, cubeName, HandsFreeCubeColumns.voiceCall, simSlot);

        for (int key : aggregateDurations.keySet()) {
            // Keys index HandsFreeVoiceStatus.values(), so the enum order must match the stored
            // ordinals.
            result.put(HandsFreeVoiceStatus.values()[key], aggregateDurations.get(key));
        }

        return result;
    }

    /**
     * @param startTimestamp the start timestamp (optional)
     * @param endTimestamp   The end timestamp (optional)
     * @param db             the database to query one
     * @param cubeName       the cube name to query on
     * @return the resulting list of mapping between given element and the associated durations in ms
     */
    @NonNull
    public static HashMap<EQWiFiStatus, Long> queryWiFiStatusDurations(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @NonNull SQLiteDatabase db, @NonNull String cubeName, @Nullable Integer simSlot) {
        HashMap<EQWiFiStatus, Long> result = new HashMap<>();
        HashMap<Integer, Long> aggregateDurations = queryDurations(startTimestamp, endTimestamp, db, cubeName, HandsFreeCubeColumns.wifiStatus, simSlot);

        for (int key : aggregateDurations.keySet()) {
            // Keys index EQWiFiStatus.values(), so the enum order must match the stored ordinals.
            result.put(EQWiFiStatus.values()[key], aggregateDurations.get(key));
        }

        return result;
    }

    /**
     * Build a query for start and end timestamp
     *
     * @param startTimestamp not mandatory
     * @param endTimestamp   not mandatory
     * @return a where clause
     */
    @NonNull
    private static String buildWhereClause(@Nullable Long startTimestamp, @Nullable Long endTimestamp, @Nullable Integer simSlot) {
        // Conditions are added only for the filters that are not null.
        String where = "";
        // The start bound is inclusive and the end bound (below) is exclusive, so adjacent windows
        // never count a row twice. With windows [1000, 2000) and [2000, 3000), a row at 2000 falls
        // only in the second.
        if (startTimestamp != null) {
            where = SqlUtils.appendCondition(where, HandsFreeCubeColumns.dateHour.getColumnName() + " >= " + startTimestamp);
        }

        if (endTimestamp != null) {
            where = SqlUtils.appendCondition(where, HandsFreeCubeColumns.dateHour.getColumnName() + " < " + endTimestamp);
        }

        // With a slot given, only that slot's rows are kept. With null, all slots are included.
        if (simSlot != null) {
            where = SqlUtils.appendCondition(where, HandsFreeCubeColumns.simSlot.getColumnName() + "= " + simSlot);
        }

        // When all three filters are null the clause stays empty, so the query covers the whole
        // cube.
        if (where.length() > 0) {
            where = " WHERE " + where;
        }

        // The result starts with a space (or is empty), so it can follow the table name directly.
        return where;
    }

}
