package com.v3d.equalcore.internal.provider.impl.wifi;

import androidx.annotation.Nullable;

/**
 * Callback notified when a Wifi scan is completed
 */
public interface ScanListener {

  /** The Wifi scan is completed successfully */
  void onScanComplete();

  /** The Wifi scan was not completed successfully */
  void onScanError(@Nullable final String errorMessage);
}
