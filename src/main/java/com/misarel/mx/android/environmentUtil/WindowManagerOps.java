/*
 * A static helper that derives the frame time of the default display from its refresh rate.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.Context;
import android.view.WindowManager;
import com.misarel.mx.android.ContextOps;

public final class WindowManagerOps {
  private WindowManagerOps() {}

  /** The time one frame of the default display lasts, e.g. 16.7 ms at 60 Hz. */
  public static float getDefaultDisplayRefreshTimeInMs(Context context) {
    final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    // Divides one second by the rate in hertz: 1000 / 60 gives about 16.67 ms, and 1000 / 120
    // about 8.33 ms.
    return 1000f / wm.getDefaultDisplay().getRefreshRate();
  }
}
