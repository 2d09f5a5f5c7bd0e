/*
 * Runs this package's SDK initialization in three phases: early, late and extra-late. Each phase
 * method throws if it is called a second time, records a phase label in the shared static module
 * string, and then hands the initializer a label, a class name and a static method name to run.
 * The early phase runs nothing, the late phase runs the debug-menu hooks, and the extra-late phase
 * runs one onInit.
 */
package com.misarel.sdk.core;

import androidx.annotation.Keep;

import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.sdk.javalib.init.SdkModuleClass;

@Keep
final public class InitManifest_ implements SdkModuleClass.InitManifest {
    /**
     * Set once per phase and never reset, so each phase can run only once while this class is
     * loaded; note that invokeAllLate guards with mainDone.
     */
    static boolean earlyDone, mainDone, lateDone;
    @SuppressWarnings("AssignmentCanBeTernary") static String module;

    @Override
    public void invokeAllEarly(SdkModuleClass.Initializer initializer) {
        // The flag is checked and set before any work, so a repeated call throws before invoking
        // anything.
        if(earlyDone)throw new InvokeOnInit.MultipleInitCallsException("Package com.misarel.sdk.core received multiple calls to invokeAllEarly.");
        earlyDone = true;
        module = "SdkCoreModule (EARLY)";
    }

    @Override
    public void invokeAllLate(SdkModuleClass.Initializer initializer) {
        if(mainDone)throw new InvokeOnInit.MultipleInitCallsException("Package com.misarel.sdk.core received multiple calls to invokeAllLate.");
        mainDone = true;
        module = "SdkCoreModule (LATE)";

        // Every hook in this phase is gated on isDebugBuild except the one on
        // FirebaseABTestDefinition, which also runs on release builds.
        if(initializer.isDebugBuild())initializer.invoke(module, "com.misarel.sdk.core.appwhitelisting.AppWhitelistingSetupActivity", "debugUtil_onInit");
        if(initializer.isDebugBuild())initializer.invoke(module, "com.misarel.sdk.core.appwhitelisting.AppWhitelistingServiceImpl", "debugUtil_onInit");
        if(initializer.isDebugBuild())initializer.invoke(module, "com.misarel.sdk.core.testutil.TestButtons", "debugUtil_onInit");
        initializer.invoke(module, "com.misarel.sdk.core.unsorted.FirebaseABTestDefinition", "debugUtil_onInit");
        if(initializer.isDebugBuild())initializer.invoke(module, "com.misarel.sdk.core.unsorted.FirebaseRemoteConfigIntegrator_DebugUtil", "debugUtil_onInit");
        if(initializer.isDebugBuild())initializer.invoke(module, "com.misarel.sdk.core.consent.ConsentServiceImpl", "debugUtil_onInit");
    }

    @Override
    public void invokeAllExtraLate(SdkModuleClass.Initializer initializer) {
        if(lateDone)throw new InvokeOnInit.MultipleInitCallsException("Package com.misarel.sdk.core received multiple calls to invokeAllExtraLate.");
        lateDone = true;
        module = "SdkCoreModule (EXTRA_LATE)";

        // Passes a literal equal to the module value just assigned rather than reading the field.
        initializer.invoke("SdkCoreModule (EXTRA_LATE)", "com.misarel.sdk.core.unsorted.FirebaseRemoteConfigIntegrator", "onInit");
    }

}
