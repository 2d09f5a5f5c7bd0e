/*
 * Reads the device call state and converts it to a CallState, from an implementer's tm() or from a
 * TelephonyManager resolved from a Context through ContextOps. tryGetCallState checks the
 * permission first with hasReadPhoneStatePermission and returns null instead of reading when that
 * check fails.
 */
package com.misarel.mx.android.environmentUtil;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.misarel.mx.android.ContextOps;

public interface TelephonyManagerExtensions {
  TelephonyManager tm();

  // Before API 31 the call state can be read without READ_PHONE_STATE.
  static boolean hasReadPhoneStatePermission(Context ctx) {
    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) ||
        (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
  }

  static CallState getCallState(TelephonyManager tm) {
    return CallState.fromCode(tm.getCallState());
  }

  static CallState getCallState(Context ctx) {
    return getCallState(ContextOps.getTelephonyManagerFrom(ctx));
  }

  @Nullable
  static CallState tryGetCallState(Context ctx) {
    // On API 31 and above without READ_PHONE_STATE, this returns null and getCallState is never
    // called.
    return (!hasReadPhoneStatePermission(ctx)) ? null : getCallState(ctx);
  }

  default CallState getCallState() {
    return getCallState(tm());
  }
}
