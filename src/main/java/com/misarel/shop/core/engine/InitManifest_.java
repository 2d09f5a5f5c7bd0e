/*
 * Tracks the shop engine's three start-up phases: early, late and extra late. The flags are static
 * and shared by all instances, so a second call to any phase throws MultipleInitCallsException,
 * even on a new object. module holds the name of the last phase that ran.
 */
package com.misarel.shop.core.engine;

import androidx.annotation.Keep;

import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.sdk.javalib.init.SdkModuleClass;

@Keep
public final class InitManifest_ implements SdkModuleClass.InitManifest {

    static boolean earlyDone;
    static boolean lateDone;
    static boolean mainDone;
    static String module;

    @Override
    public void invokeAllEarly(SdkModuleClass.Initializer initializer) {
        // The flag is set only after this check, so the first call passes and every later call
        // throws.
        if (earlyDone) {
            throw new InvokeOnInit.MultipleInitCallsException(
                    "Package com.misarel.shop.core.engine received multiple calls to invokeAllEarly.");
        }

        earlyDone = true;
        module = "ShopEngine (EARLY)";
    }

    @Override
    public void invokeAllLate(SdkModuleClass.Initializer initializer) {
        // This phase is guarded by mainDone, while the extra-late phase uses lateDone.
        if (mainDone) {
            throw new InvokeOnInit.MultipleInitCallsException(
                    "Package com.misarel.shop.core.engine received multiple calls to invokeAllLate.");
        }

        mainDone = true;
        module = "ShopEngine (LATE)";
    }

    @Override
    public void invokeAllExtraLate(SdkModuleClass.Initializer initializer) {
        if (lateDone) {
            throw new InvokeOnInit.MultipleInitCallsException(
                    "Package com.misarel.shop.core.engine received multiple calls to invokeAllExtraLate.");
        }

        lateDone = true;
        module = "ShopEngine (EXTRA_LATE)";
    }
}
