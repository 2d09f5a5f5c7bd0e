/*
 * Init manifest whose three phase hooks each run at most once for the loaded class: a second call
 * to the same phase throws MultipleInitCallsException. The guard flags are static, so they hold
 * across instances. module records the label of the last phase that ran. The phases are checked
 * independently, and no order among them is enforced here.
 */
package com.misarel.offer.core.engine;

import androidx.annotation.Keep;

import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.sdk.javalib.init.SdkModuleClass;

@Keep
public final class InitManifest_ implements SdkModuleClass.InitManifest {

  static String module;
  
  static boolean earlyDone;

  /**
   * Guards invokeAllLate, while lateDone guards invokeAllExtraLate.
   */
  static boolean mainDone;

  static boolean lateDone;

  @Override
  public void invokeAllEarly(SdkModuleClass.Initializer init) {
    if (earlyDone) {
      throw new InvokeOnInit.MultipleInitCallsException("Package com.misarel.offer.core.engine received multiple calls to invokeAllEarly.");
    }
    earlyDone = true;

    module = "OfferEngine (EARLY)";
  }

  @Override
  public void invokeAllLate(SdkModuleClass.Initializer init) {
    if (mainDone) {
      throw new InvokeOnInit.MultipleInitCallsException("Package com.misarel.offer.core.engine received multiple calls to invokeAllLate.");
    }
    mainDone = true;

    module = "OfferEngine (LATE)";
  }

  @Override
  public void invokeAllExtraLate(SdkModuleClass.Initializer init) {
    if (lateDone) {
      throw new InvokeOnInit.MultipleInitCallsException("Package com.misarel.offer.core.engine received multiple calls to invokeAllExtraLate.");
    }
    lateDone = true;

    module = "OfferEngine (EXTRA_LATE)";
  }
}
