/*
 * Uses reflection to call static phase methods on a class named InvokeOnInitManifest_ inside the
 * package root the caller supplies. Each of the three entry points builds the same class name and
 * calls a different method on it, passing the debug flag boxed as a Boolean. The order of the
 * phases is left to the caller.
 */
package com.misarel.sdk.api.legacy;

import com.misarel.mx.java.reflectionUtil.MethodArg;
import com.misarel.mx.java.reflectionUtil.MethodOps;

public abstract class InvokeOnInitManifest {
    private static final String INIT_MANIFEST_CLASS = "InvokeOnInitManifest_";

    public static void invokeAllEarly(final String packageRoot, final boolean isDebugBuild) {
        // For example, packageRoot "com.example.app" gives the class name
        // "com.example.app.InvokeOnInitManifest_". The method is named here only as a string, so a
        // rename in that class is not caught at compile time.
        MethodOps.invoke(
                packageRoot + "." + INIT_MANIFEST_CLASS,
                "invokeAllEarly",
                null,
                MethodArg.newExplicit(Boolean.class, isDebugBuild)
        );
    }

    public static void invokeAllLate(final String packageRoot, final boolean isDebugBuild) {
        MethodOps.invoke(
                packageRoot + "." + INIT_MANIFEST_CLASS,
                "invokeAllLate",
                null,
                MethodArg.newExplicit(Boolean.class, isDebugBuild)
        );
    }

    public static void invokeAllExtraLate(final String packageRoot, final boolean isDebugBuild) {
        MethodOps.invoke(
                packageRoot + "." + INIT_MANIFEST_CLASS,
                "invokeAllExtraLate",
                null,
                MethodArg.newExplicit(Boolean.class, isDebugBuild)
        );
    }
}
