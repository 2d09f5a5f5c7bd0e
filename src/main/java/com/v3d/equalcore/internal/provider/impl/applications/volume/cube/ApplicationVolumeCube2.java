package com.v3d.equalcore.internal.provider.impl.applications.volume.cube;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket.ApplicationVolumeBucket;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.bucket.BucketCursorReader;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Cube for the generation of ApplicationVolumeBuckets
 */
public class ApplicationVolumeCube2 {
  private final SQLiteDatabase dataAdapter;
  private final BucketCursorReader bucketBuilder;

  /**
   * Keeps a reference to the database
   * @param dataAdapter database used to read the records
   */
  ApplicationVolumeCube2(@NonNull SQLiteDatabase dataAdapter) {
    this.dataAdapter = dataAdapter;
    this.bucketBuilder = new BucketCursorReader();
  }

  /**
   * Queries all of the DURATION fields for all of the couples (subscription Id, date) using a
   * sparse array mapping from the subscription-id (first level of mapping) to another sparse array
   * that maps from a date to a pair with both begin date and the summed duration of the DURATION
   * records.
   *
   * @param beginDate Lower boundary filter by bucket Date
   * @param endDate Higher boundary filter by bucket Date
   */
  @NonNull
  private LongSparseArray<LongSparseArray<Pair<Long, Long>>> queryDurationBuckets(long beginDate, long endDate) {
    // DURATION rows are summed per date and subscription over the half-open range beginDate ≤ DATE
    // < endDate. BEGIN_DATE is not aggregated, so SQLite takes it from one row of each group.
    Cursor cursor = dataAdapter.rawQuery("SELECT DATE, BEGIN_DATE, SUM(DURATION) as DURATION, SUBSCRIPTION_ID FROM ApplicationVolume WHERE DATE >= ? AND DATE < ? AND APP_NAME='DURATION' GROUP BY DATE, SUBSCRIPTION_ID;",
            new String[] {
              String.valueOf(beginDate),
              String.valueOf(endDate)
            });
    LongSparseArray<LongSparseArray<Pair<Long, Long>>> durationBuckets = new LongSparseArray<>();
    while (cursor.moveToNext()) {
      long subscriptionId = cursor.getLong(cursor.getColumnIndex("SUBSCRIPTION_ID"));
      // get with a default does not store it, so a new inner array must be put back into the outer
      // map after filling.
      LongSparseArray<Pair<Long, Long>> timesPerDate =  durationBuckets.get(
              subscriptionId,
              new LongSparseArray<>());
      // GROUP BY gives one row per date and subscription, so each date key is written once.
      timesPerDate.put(cursor.getLong(cursor.getColumnIndex("DATE")),
              new Pair<>(cursor.getLong(cursor.getColumnIndex("BEGIN_DATE")),
                      cursor.getLong(cursor.getColumnIndex("DURATION"))));
      durationBuckets.put(subscriptionId, timesPerDate);
    }
    cursor.close();
    return durationBuckets;
  }

  /**
   * Queries all the valid ApplicationVolumeRecords.
   * First we query for all of the DURATION records, and then for all of the other
   * ApplicationVolumeRecords. The former are used to fill the latter.
   *
   * @param beginDate Lower boundary filter by bucket Date
   * @param endDate Higher boundary filter by bucket Date
   */
  public ArrayList<ApplicationVolumeBucket> getVolumeRecords(long beginDate, long endDate) {
    LongSparseArray<LongSparseArray<Pair<Long, Long>>> durationMap = queryDurationBuckets(beginDate, endDate);
    EQLog.v("AppVolRequestCube", "Duration buckets => " + durationMap);
    // This uses the same half-open date range as the DURATION query, so every date found here can
    // be matched to its summed duration.
    Cursor cursor = dataAdapter.rawQuery("SELECT * FROM ApplicationVolume WHERE DATE >= ? AND DATE < ? AND APP_NAME != 'DURATION';",
      new String[] {
        String.valueOf(beginDate),
        String.valueOf(endDate)
      });
    // The list is presized to the row count, since each row yields exactly one bucket.
    ArrayList<ApplicationVolumeBucket> buckets = new ArrayList<>(cursor.getCount());
    while (cursor.moveToNext()) {
      long subscriptionId = cursor.getLong(cursor.getColumnIndex("SUBSCRIPTION_ID"));
      // The empty default is only for lookup and is not stored. A subscription without DURATION
      // rows gets a null pair.
      LongSparseArray<Pair<Long, Long>> bucketsPerSubscription =  durationMap.get(
              subscriptionId,
              new LongSparseArray<>());
      // durationPair is null when no DURATION row exists for this date and subscription. It is
      // passed to readBucket unchanged.
      Pair<Long, Long> durationPair = bucketsPerSubscription.get(
              cursor.getLong(cursor.getColumnIndex("DATE")));
      buckets.add(bucketBuilder.readBucket(cursor, durationPair));
    }
    cursor.close();
    return buckets;
  }
}
