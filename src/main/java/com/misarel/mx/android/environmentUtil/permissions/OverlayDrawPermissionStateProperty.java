/*
 * Tracks whether the app may draw overlays and delegates the check to
 * OverlayDrawPermissionOps.isGrantedFor. From API 23 on it names the system-alert-window app-op
 * for the base class to watch. Below that it returns null, so no change callback is registered.
 */
package com.misarel.mx.android.environmentUtil.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.misarel.mx.android.environmentUtil.OverlayDrawPermissionOps;

public final class OverlayDrawPermissionStateProperty extends PermissionStateProperty {
  public OverlayDrawPermissionStateProperty(Context context) {
    super(context);
  }

  @Override
  @Nullable
  protected String getApiLevelCheckedOpstr() {
    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? null :
        AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW;
  }

  @Override protected boolean checkPermissionNow(Context context) {
    return OverlayDrawPermissionOps.isGrantedFor(context);
  }
}
