package com.v3d.equalcore.internal.database2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.full.EQHandsFreeData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.external.manager.result.enums.ProximityType;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeDetectionCubeQueries;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeDetectionModel;
import com.v3d.equalcore.internal.kpi.base.EQHandsFreeKpi;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Class making queries on db for HandsFree detection
 **/
public class HandsFreeCubeDatabase {

    /**
     * Open Helper
     */
    @NonNull
    private final CubeOpenHelper openHelper;

    /**
     * Database
     */
    @Nullable
    private SQLiteDatabase database = null;

    /**
     * If opening fails, the error is logged and database stays null. Every query then returns an
     * empty result instead of throwing.
     */
    public HandsFreeCubeDatabase(@NonNull Context context) {
        // The open helper never creates or migrates tables (onCreate and onUpgrade are empty), so
        // this class only reads tables that some other code has created in CubeDatabase.db.
        openHelper = new CubeOpenHelper(context, "CubeDatabase.db", null, 15);
        try {
            database = openHelper.getReadableDb();
        } catch (Exception e) {
            EQLog.w("V3D-HANDSFREE", e.getMessage());
        }
    }


    /**
     * Returns the total durations per network generation read from the database.
     *
     * @param startTime optional minimal start time
     * @param endTime optional maximal end time
     * @param filter optional filter
     * <br/>
     * @return a Map of EQNetworkGeneration and Total Duration
     */
    @NonNull
    public HashMap<EQNetworkGeneration, Long> getNetworkGenerationTotals(@Nullable Long startTime,
                                                                         @Nullable Long endTime,
                                                                         @Nullable Integer filter) {
        // Starts empty so that callers get an empty map, not null, when the database is
        // unavailable.
        HashMap<EQNetworkGeneration, Long> networkTotals = new HashMap<>();
        // Checked on every call because the database can be null after a failed open, or closed
        // after finalize.
        if (database != null && database.isOpen()) {
            // The returned map is whatever the query builds and replaces the empty default.
            networkTotals = HandsFreeDetectionCubeQueries.queryNetworkGenerationDurations(
                    startTime, endTime, database, "HandsFreeDetectionCubeUserInterface", filter);
        }
        else EQLog.v("V3D-HANDSFREE", "DataBase not open");
        return networkTotals;
    }

    /**
     * Returns the total durations per hands-free type read from the database.
     *
     * @param startTime optional minimal start time
     * @param endTime optional maximal end time
     * @param filter optional filter
     * <br/>
     * @return a Map of HandsFreeType and Total Duration
     */
    @NonNull
    public HashMap<HandsFreeType, Long> getHandsFreeTypeTotals(@Nullable Long startTime,
                                                               @Nullable Long endTime,
                                                               @Nullable Integer filter) {
        HashMap<HandsFreeType, Long> handsFreeTypeTotals = new HashMap<>();
        if (database != null && database.isOpen()) {
            // Same guard and table as the other totals. Only the grouping key differs.
            handsFreeTypeTotals = HandsFreeDetectionCubeQueries.queryHandsFreeTypeDurations(
                    startTime, endTime, database, "HandsFreeDetectionCubeUserInterface", filter);
        }
        else EQLog.v("V3D-HANDSFREE", "DataBase not open");
        return handsFreeTypeTotals;
    }


    /**
     * Returns the total durations per network status read from the database.
     *
     * @param startTime optional minimal start time
     * @param endTime optional maximal end time
     * @param filter optional filter
     * <br/>
     * @return a Map of EQNetworkStatus and Total Duration
     */
    @NonNull
    public HashMap<EQNetworkStatus, Long> getNetworkStatusTotals(@Nullable Long startTime,
                                                                 @Nullable Long endTime,
                                                                 @Nullable Integer filter) {
        HashMap<EQNetworkStatus, Long> netStatusTotals = new HashMap<>();
        if (database != null && database.isOpen()) {
            // Groups by network status through queryNetStatusDurations. getNetworkStatusDurations
            // returns the same key type but uses the radio query.
            netStatusTotals = HandsFreeDetectionCubeQueries.queryNetStatusDurations(
                    startTime, endTime, database, "HandsFreeDetectionCubeUserInterface", filter);
        }
        else EQLog.v("V3D-HANDSFREE", "DataBase not open");
        return netStatusTotals;
    }


    /**
     * Returns the total durations per proximity type read from the database.
     *
     * @param startTime optional minimal start time
     * @param endTime optional maximal end time
     * @param filter optional filter
     * <br/>
     * @return a Map of ProximityType and Total Duration
     */
    @NonNull
    public HashMap<ProximityType, Long> getProximityTypeTotals(@Nullable Long startTime,
                                                               @Nullable Long endTime,
                                                               @Nullable Integer filter) {
        HashMap<ProximityType, Long> proximityTypeTotals = new HashMap<>();
        if (database != null && database.isOpen()) {
            // Keyed by ProximityType and read from the same table.
            proximityTypeTotals = HandsFreeDetectionCubeQueries.queryProximityDurations(
                    startTime, endTime, database, "HandsFreeDetectionCubeUserInterface", filter);
        }
        else EQLog.v("V3D-HANDSFREE", "DataBase not open");
        return proximityTypeTotals;
    }


    /**
     * Returns the total durations per detection code read from the database.
     *
     * @param startTime optional minimal start time
     * @param endTime optional maximal end time
     * @param filter optional filter
     * <br/>
     * @return a Map of Detection Code and Total Duration
     */
    @NonNull
    public HashMap<Integer, Long> getCodeTotals(@Nullable Long startTime,
                                                @Nullable Long endTime,
                                                @Nullable Integer filter) {
        HashMap<Integer, Long> detectionCodeTotals = new HashMap<>();
        if (database != null && database.isOpen()) {
            // Keyed by the raw integer code, which is not mapped to an enum here.
            detectionCodeTotals = HandsFreeDetectionCubeQueries.queryIndexDurations(
                    startTime, endTime, database, "HandsFreeDetectionCubeUserInterface", filter);
        }
        else EQLog.v("V3D-HANDSFREE", "DataBase not open");
        return detectionCodeTotals;
    }


    /**
     * Returns the total durations per radio network status read from the database.
     *
     * @param startTime optional minimal start time
     * @param endTime optional maximal end time
     * @param filter optional filter
     * <br/>
     * @return a Map of EQNetworkStatus and Total Duration
     */
    @NonNull
    public HashMap<EQNetworkStatus, Long> getNetworkStatusDurations(@Nullable Long startTime,
                                                                    @Nullable Long endTime,
                                                                    @Nullable Integer filter) {
        HashMap<EQNetworkStatus, Long> netStatusTotals = new HashMap<>();
        if (database != null && database.isOpen()) {
            // Uses the radio network status query, unlike getNetworkStatusTotals, even though both
            // maps share the key type.
            netStatusTotals = HandsFreeDetectionCubeQueries.queryRadioNetStatusDurations(
                    startTime, endTime, database, "HandsFreeDetectionCubeUserInterface", filter);
        }
        else EQLog.v("V3D-HANDSFREE", "DataBase not open");
        return netStatusTotals;
    }


    /**
     * The helper is closed only here, when the object is finalized. The helper closes before
     * super.finalize runs.
     */
    @Override
    protected void finalize() throws Throwable {
        openHelper.close();
        super.finalize();
    }


    /**
     * Returns the total durations per voice status read from the database.
     *
     * @param startTime optional minimal start time
     * @param endTime optional maximal end time
     * @param filter optional filter
     * <br/>
     * @return a Map of HandsFreeVoiceStatus and Total Duration
     */
    @NonNull
    public HashMap<HandsFreeVoiceStatus, Long> getVoiceStatusTotals(@Nullable Long startTime,
                                                                    @Nullable Long endTime,
                                                                    @Nullable Integer filter) {
        HashMap<HandsFreeVoiceStatus, Long> voiceStatusTotals = new HashMap<>();
        if (database != null && database.isOpen()) {
            // Keyed by HandsFreeVoiceStatus, with the same empty result when the database is not
            // open.
            voiceStatusTotals = HandsFreeDetectionCubeQueries.queryVoiceStatusDurations(
                    startTime, endTime, database, "HandsFreeDetectionCubeUserInterface", filter);
        }
        else EQLog.v("V3D-HANDSFREE", "DataBase not open");
        return voiceStatusTotals;
    }

    /**
     * Returns the total durations per WiFi status read from the database.
     *
     * @param startTime optional minimal start time
     * @param endTime optional maximal end time
     * @param filter optional filter
     * <br/>
     * @return a Map of EQWiFiStatus and Total Duration
     */
    @NonNull
    public HashMap<EQWiFiStatus, Long> getWiFiStatusTotals(@Nullable Long startTime,
                                                           @Nullable Long endTime,
                                                           @Nullable Integer filter) {
        HashMap<EQWiFiStatus, Long> wiFiStatusTotals = new HashMap<>();
        if (database != null && database.isOpen()) {
            // Keyed by EQWiFiStatus, with the same empty result when the database is not open.
            wiFiStatusTotals = HandsFreeDetectionCubeQueries.queryWiFiStatusDurations(
                    startTime, endTime, database, "HandsFreeDetectionCubeUserInterface", filter);
        }
        else EQLog.v("V3D-HANDSFREE", "DataBase not open");
        return wiFiStatusTotals;
    }

    /**
     * @param startTime optional minimal start time
     * @param endTime optional maximal end time
     * @param filter optional filter
     * <br/>
     * @return a list of hands-free data
     */
    @NonNull
    public List<EQHandsFreeData> getHandsFreeData(@Nullable Long startTime,
                                                  @Nullable Long endTime,
                                                  @Nullable Integer filter) {
        // Returns an empty list, never null, when the database is not open or no rows match.
        List<EQHandsFreeData> handsFreeData = new ArrayList<>();
        if (database != null && database.isOpen()) {
            List<HandsFreeDetectionModel> models =
                    HandsFreeDetectionCubeQueries.queryHandsFreeModels(startTime, endTime, database, "HandsFreeDetectionCubeUserInterface", filter);
            // Each model is wrapped in an EQHandsFreeKpi, and the order from the query is kept.
            for (HandsFreeDetectionModel model : models) {
                EQHandsFreeKpi handsFreeKpi = new EQHandsFreeKpi(model);
                handsFreeData.add(handsFreeKpi);
            }
        }
        else EQLog.v("V3D-HANDSFREE", "DataBase not open");
        return handsFreeData;
    }

    /**
     * An encrypted helper used only to open the file. Version 15 triggers onUpgrade, which does
     * nothing.
     */
    class CubeOpenHelper extends EncryptedDatabaseHelper {
        CubeOpenHelper(@NonNull Context context, @NonNull String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * No tables are created, so a newly created file has no schema.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            /* Nothing */
        }

        /**
         * Upgrades leave the existing schema and data as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            /* Nothing */
        }

    }

}
