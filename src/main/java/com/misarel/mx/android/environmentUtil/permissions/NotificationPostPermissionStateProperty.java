/*
 * Reports whether the app may post notifications, and which app-op to watch for changes. Below API
 * 24 the check always returns true, since areNotificationsEnabled does not exist there. Below API
 * 28 no op string is returned, so the base class registers no change callback.
 */
package com.misarel.mx.android.environmentUtil.permissions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.misarel.mx.android.ContextOps;

public final class NotificationPostPermissionStateProperty extends PermissionStateProperty {
  public NotificationPostPermissionStateProperty(Context context) {
    super(context);
  }

  @Override
  @SuppressLint("ObsoleteSdkInt")
  @Nullable
  protected String getApiLevelCheckedOpstr() {
    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) ? null :
        "android:post_notification";
  }

  @Override protected boolean checkPermissionNow(Context context) {
    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? true :
        ContextOps.getNotificationManagerFrom(context).areNotificationsEnabled();
  }
}
