/*
 * Implements the three-phase init manifest for this package. Each of the early, late and
 * extra-late callbacks may run once, and a static flag guards each one. Each callback records its
 * phase in the shared module string. A second call to the same phase throws
 * MultipleInitCallsException.
 */
package com.misarel.user.core.engine;

import androidx.annotation.Keep;

import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.sdk.javalib.init.SdkModuleClass;

@Keep
public final class InitManifest_ implements SdkModuleClass.InitManifest {
  static boolean earlyDone = false;
  static boolean mainDone = false;
  static boolean lateDone = false;

  static String module;

  @Override public void invokeAllEarly(SdkModuleClass.Initializer initializer) {
    if (earlyDone) throw new InvokeOnInit.MultipleInitCallsException("Package com.misarel.user.core.engine received multiple calls to invokeAllEarly.");
    earlyDone = true;
    module = "UserEngine (EARLY)";
  }

  @Override public void invokeAllLate(SdkModuleClass.Initializer initializer) {
    // The late phase is guarded by mainDone. The three flags are independent, so the phases are
    // not forced into any order by this class.
    if (mainDone) throw new InvokeOnInit.MultipleInitCallsException("Package com.misarel.user.core.engine received multiple calls to invokeAllLate.");
    mainDone = true;
    module = "UserEngine (LATE)";
  }

  @Override public void invokeAllExtraLate(SdkModuleClass.Initializer initializer) {
    if (lateDone) throw new InvokeOnInit.MultipleInitCallsException("Package com.misarel.user.core.engine received multiple calls to invokeAllExtraLate.");
    lateDone = true;
    module = "UserEngine (EXTRA_LATE)";
  }
}
