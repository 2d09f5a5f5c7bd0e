/*
 * Tracks READ_PHONE_STATE through hasReadPhoneStatePermission, which returns true below API 31
 * whether or not the permission is granted. The matching app-op is watched from API 23 on. On
 * older levels the op string is null, and the value refreshes only through the base class's own
 * scheduling.
 */
package com.misarel.mx.android.environmentUtil.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;

import com.misarel.mx.android.environmentUtil.TelephonyManagerExtensions;

public final class PhoneStateReadPermissionStateProperty extends PermissionStateProperty {
  public PhoneStateReadPermissionStateProperty(Context context) {
    super(context);
  }

  @Override
  @Nullable
  protected String getApiLevelCheckedOpstr() {
    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ? null :
        AppOpsManager.OPSTR_READ_PHONE_STATE;
  }

  @Override protected boolean checkPermissionNow(Context context) {
    return TelephonyManagerExtensions.hasReadPhoneStatePermission(context);
  }
}
