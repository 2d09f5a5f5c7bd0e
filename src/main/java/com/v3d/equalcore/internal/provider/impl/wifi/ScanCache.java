package com.v3d.equalcore.internal.provider.impl.wifi;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Cache for wifi scan results. The scan results are stored and can be retrieved for reuse until
 * they become too old to be considered relevant
 */
public class ScanCache {
  /** Shared instance */
  private static ScanCache instance;

  /** Maximum age of a cached entry */
  private final long ttlMillis;

  /**
   * The cached scan results. Expired entries are removed when the cache is read
   */
  @NonNull private List<WifiScanResultItem> entries = new ArrayList<>();

  @VisibleForTesting
  ScanCache(long ttlMillis) {
    this.ttlMillis = ttlMillis;
  }

  public static synchronized ScanCache getInstance() {
    if (instance == null) {
      instance = new ScanCache(TimeUnit.MINUTES.toMillis(3));
    }
    return instance;
  }

  @NonNull
  List<WifiScanResultItem> getEntries() {
    return getFreshEntries(SystemClock.elapsedRealtime());
  }

  @SuppressWarnings("WeakerAccess") // used by unit tests
  @VisibleForTesting
  @NonNull
  synchronized List<WifiScanResultItem> getFreshEntries(long referenceTimeMs) {
    // remove obsolete entries
    removeExpired(entries, referenceTimeMs);
    // provide a shallow copy
    return new ArrayList<>(entries);
  }

  /**
   * Merge the parameter into the cache of wifi scan results. Elements of newEntries that are
   * equal to existing entries will replace them
   *
   * @param newEntries the newer entries to merge into the cache
   */
  synchronized void mergeEntries(@NonNull List<WifiScanResultItem> newEntries) {
    ArrayList<WifiScanResultItem> entriesToAdd = new ArrayList<>(newEntries);
    for (Iterator<WifiScanResultItem> it = entriesToAdd.iterator(); it.hasNext(); ) {
      WifiScanResultItem newEntry = it.next();
      // Equal entries are replaced in place and keep their position; the rest are appended.
      // indexOf only searches the existing entries, so duplicates within newEntries are all
      // appended.
      int index = entries.indexOf(newEntry);
      if (index >= 0) {
        entries.set(index, newEntry);
        it.remove();
      }
    }
    entries.addAll(entriesToAdd);
  }

  private void removeExpired(@NonNull List<WifiScanResultItem> targetList, long referenceTimeMs) {
    for (Iterator<WifiScanResultItem> it = targetList.iterator(); it.hasNext(); ) {
      WifiScanResultItem entry = it.next();
      Long timestamp = entry.getTimestamp();
      // the timestamp is in microseconds, the reference time in milliseconds
      if (timestamp != null && ((referenceTimeMs - timestamp / 1000) >= ttlMillis)) {
        it.remove();
      }
    }
  }
}
