/*
 * Checks the draw-over-other-apps permission and builds the intent for its settings screen, scoped
 * to this app's package.
 */
package com.misarel.mx.android.environmentUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public final class OverlayDrawPermissionOps {

  private OverlayDrawPermissionOps() {
  }

  public static boolean isGrantedFor(Context context) {
    // Below Android M the permission is granted at install time, so there is nothing to check at
    // runtime.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
      return true;
    return Settings.canDrawOverlays(context);
  }

  @TargetApi(Build.VERSION_CODES.M)
  public static Intent newAssociatedSettingActivityIntent(Context context) {
    // The "package:" URI makes the settings screen open on this app's entry.
    return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:" + context.getPackageName()));
  }

  /**
   * Starts the overlay permission setting activity for this package in a new task.
   */
  @Deprecated
  @TargetApi(Build.VERSION_CODES.M)
  public static void gotoAssociatedSettingActivity(Context context) {
    Intent intent = newAssociatedSettingActivityIntent(context);
    // Needed because the context may not be an Activity, and starting an activity from such a
    // context requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

}
