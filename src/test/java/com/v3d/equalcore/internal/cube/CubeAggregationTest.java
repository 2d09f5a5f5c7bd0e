/*
 * Tests the hands-free detection cube. HandsFreeCubeStore writes detection periods into the
 * HandsFreeDetectionCube table of an SQLCipher database, merging periods that share an hour and
 * dimension values into one row that counts them and sums their durations. Each test opens the
 * database file, builds the store on it and makes sure its table exists; periods differ only in
 * timestamp, duration and network generation. The tests check merging, pruning of old rows after a
 * write, per-generation duration sums, and that the day column uses UTC midnight whatever the
 * default time zone.
 */
package com.v3d.equalcore.internal.cube;

import static org.junit.Assert.assertEquals;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.external.manager.result.enums.ProximityType;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeCubeColumns;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeCubeStore;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeDetectionCubeQueries;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeDetectionModel;
import com.v3d.equalcore.internal.kpi.enums.EQActivityType;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CubeAggregationTest {

    private SQLiteDatabase database;
    private HandsFreeCubeStore cube;

    @Before
    public void openCube() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("cube.db");
        file.getParentFile().mkdirs();
        database = SQLiteDatabase.openDatabase(file.getPath(), "", null,
                android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY);
        // The table is created explicitly, through the store's CubeTable type, before any test
        // writes.
        cube = new HandsFreeCubeStore(database);
        ((CubeTable) cube).ensureTable();
    }

    /**
     * Every other dimension is fixed to its enum's first constant, so rows split only by hour and
     * generation.
     */
    private static HandsFreeDetectionModel period(long timestamp, long duration, EQNetworkGeneration generation) {
        return new HandsFreeDetectionModel.Builder()
                .setTimestamp(timestamp).setDuration(duration).setNetworkGeneration(generation)
                .setRadioBearerGeneration(generation).setNetstate(EQNetworkStatus.values()[0])
                .setCallStatus(HandsFreeVoiceStatus.values()[0]).setWiFiStatus(EQWiFiStatus.values()[0])
                .setProximityType(ProximityType.values()[0]).setActivityType(EQActivityType.values()[0])
                .setHandsFreeType(HandsFreeType.values()[0]).build();
    }

    /**
     * Returns the row count, the sum of COUNT (periods merged) and the sum of USE_DURATION for the
     * rows matching where.
     */
    private long[] rows(String where) {
        Cursor c = database.rawQuery("SELECT COUNT(*), SUM(COUNT), SUM(USE_DURATION) FROM HandsFreeDetectionCube WHERE " + where, null);
        c.moveToFirst();
        long[] result = {c.getLong(0), c.getLong(1), c.getLong(2)};
        c.close();
        return result;
    }

    @Test
    public void eventsOfOneHourAndDimensionsMergeIntoOneRowAndOthersGetTheirOwn() {
        // Truncates to the start of the hour, so 10:37 becomes 10:00; the first three periods then
        // share the hour and the fourth falls in the next one.
        long now = System.currentTimeMillis() / 3_600_000L * 3_600_000L;
        EQNetworkGeneration first = EQNetworkGeneration.values()[1];
        EQNetworkGeneration second = EQNetworkGeneration.values()[2];
        cube.storeNow(period(now + 60_000L, 1_000L, first), "DATE", null);
        cube.storeNow(period(now + 120_000L, 2_500L, first), "DATE", null);
        cube.storeNow(period(now + 180_000L, 700L, second), "DATE", null);
        cube.storeNow(period(now + 3_600_000L, 400L, first), "DATE", null);

        // The two first-generation periods of this hour form one row with COUNT 2 and a duration
        // of 1000 plus 2500, which is 3500.
        long[] merged = rows("DATE = " + now + " AND AGGREGATE_BEARER = " + first.ordinal());
        assertEquals(1, merged[0]);
        assertEquals(2, merged[1]);
        assertEquals(3_500L, merged[2]);
        assertEquals(1, rows("DATE = " + now + " AND AGGREGATE_BEARER = " + second.ordinal())[0]);
        // Three rows in all: the merged one, the second generation's, and the next hour's.
        assertEquals(3, rows("1 = 1")[0]);
    }

    @Test
    public void rowsOlderThanTheRetentionArePrunedAfterAWrite() {
        long old = System.currentTimeMillis() - 40L * 24 * 3_600_000L;
        EQNetworkGeneration generation = EQNetworkGeneration.values()[1];
        cube.storeNow(period(old, 1_000L, generation), "DATE", null);
        cube.storeNow(period(System.currentTimeMillis(), 1_000L, generation), "DATE", null);
        // Shutting the store's executor down and waiting until it terminates lets its queued work
        // finish before the rows are counted.
        cube.executor.shutdown();
        while (!cube.executor.isTerminated()) {
            Thread.yield();
        }
        // Only the current row remains; the 40-day-old one has been pruned.
        assertEquals(1, rows("1 = 1")[0]);
    }

    @Test
    public void durationsAreSummedPerValueOfTheDimension() {
        long now = System.currentTimeMillis() / 3_600_000L * 3_600_000L;
        EQNetworkGeneration first = EQNetworkGeneration.values()[1];
        EQNetworkGeneration second = EQNetworkGeneration.values()[2];
        cube.storeNow(period(now + 60_000L, 1_000L, first), "DATE", null);
        cube.storeNow(period(now + 120_000L, 700L, second), "DATE", null);

        // Sums duration per generation across the table, giving one map entry per generation
        // present.
        HashMap<EQNetworkGeneration, Long> durations = HandsFreeDetectionCubeQueries.queryNetworkGenerationDurations(
                null, null, database, "HandsFreeDetectionCube", null);
        assertEquals(2, durations.size());
        assertEquals(Long.valueOf(1_000L), durations.get(first));
        assertEquals(Long.valueOf(700L), durations.get(second));
    }

    @Test
    public void dayIsMidnightOfTheUtcDayInAnotherZone() {
        TimeZone zone = TimeZone.getDefault();
        // A zone ten hours ahead makes 20:00 UTC fall on the next local day.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"));
        try {
            // 2024-01-01 20:00 UTC, already 2 January in the device's zone
            HandsFreeDetectionModel event = period(1_704_067_200_000L + 20 * 3_600_000L, 1_000L, EQNetworkGeneration.values()[1]);
            // The expected day value is the UTC midnight 20 hours before the event, not the start
            // of the local day.
            assertEquals(Long.valueOf(1_704_067_200_000L), HandsFreeCubeColumns.dateDay.getValues(event).get(0));
        } finally {
            // Restores the zone so later tests run with the device default.
            TimeZone.setDefault(zone);
        }
    }
}
