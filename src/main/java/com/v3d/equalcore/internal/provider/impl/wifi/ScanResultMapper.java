/*
 * Converts platform wifi scan results into WifiScanResultItem objects, one per result in input
 * order, passing a single shared WiFiUtils to each conversion.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.utils.WiFiUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanResultMapper {

  @SuppressWarnings("NullableProblems")
  private static final WiFiUtils utils = new WiFiUtils();

  @NonNull
  private WifiScanResultItem toItem(ScanResult result) {
    return WifiScanResultItem.fromScanResult(result, utils);
  }

  @NonNull
  List<WifiScanResultItem> toItems(@Nullable List<ScanResult> results) {
    List<WifiScanResultItem> mappedItems = new ArrayList<>();
    // A null input is treated as no results, so callers get an empty list rather than null.
    if (results != null) {
      for (ScanResult result : results) {
        mappedItems.add(toItem(result));
      }
    }
    return mappedItems;
  }
}
