/*
 * Maps two notification importance levels to their NotificationManager constants, which callers
 * read through ConstValue.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.NotificationManager;

/**
 * Notification importance levels, with their NotificationManager constants.
 */
public enum NotificationImportance {
  LOW(NotificationManager.IMPORTANCE_LOW),
  DEFAULT(NotificationManager.IMPORTANCE_DEFAULT);

  public final int ConstValue;

  NotificationImportance(int constValue) {
    ConstValue = constValue;
  }
}
