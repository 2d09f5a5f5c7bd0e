/*
 * Calls ObjectOps.genericEquals on pairs of fresh instances whose runtime classes relate in
 * different ways: same class, base class against subclass, and sibling subclasses. For each pair
 * it prints both class names and the result. Because evaluate is generic in T, Java infers T as
 * the pair's common supertype, so any two reference types compile together.
 */
package com.misarel.mx.java.tests;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.debugUtil.SystemLogger;

/**
 * Tests differences between <i>Reference vs Value-Type</i> equality evaluation of generic object types.
 */
final class GenericEqualsObjectVsObjectComparisionDetectionTest {

    // region Test Classes
    private static class DummySuperclass { }

    private static final class DummySubclassA extends DummySuperclass { }

    private static final class DummySubclassB extends DummySuperclass { }
    // endregion

    // region Implementation Subroutines
    private static <T> void evaluate(T a, T b) {

        // getClass reports each argument's runtime class, not T, so the two names differ whenever
        // the instances' classes do.
        System.out.println(StringOps.formatCSharpStyle("Comparing {0}-instance vs {1}-instance...", ClassOps.composeDisplayNameFor(a.getClass()), ClassOps.composeDisplayNameFor(b.getClass())));
        System.out.println("(Dummy output: )" + ObjectOps.genericEquals(a, b));
        System.out.println();
    }
    // endregion

    // region Entry Point Members
    public static void main(final String[] args) {

        // Runs first, so the setting is already in place for every comparison below.
        Logger.setDefaultSubclass(SystemLogger.class);

        evaluate(
            new Object(),
            new Object()
        );

        evaluate(
            new Object(),
            new DummySuperclass()
        );

        evaluate(
            new DummySuperclass(),
            new DummySuperclass()
        );

        evaluate(
            new DummySuperclass(),
            new DummySubclassA()
        );

        evaluate(
            new DummySubclassA(),
            new DummySubclassB()
        );
    }
    // endregion
}
