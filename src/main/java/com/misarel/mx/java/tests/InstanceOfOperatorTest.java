package com.misarel.mx.java.tests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

final class InstanceOfOperatorTest {

    /* ---------------------------------- //
    //* Classes to Evaluate the Operator On
    // ---------------------------------- */

    // region Classes to Evaluate the Operator On

    static final class IntList extends ArrayList<Integer> {}

    /**
     @noinspection unused
     */
    static final class IntSet extends HashSet<Integer> {}

    // endregion

    /* ----------------------------- //
    //* Entry Point and Evaluation...
    // ----------------------------- */

    // region Entry Point and Evaluation...

    public static void main(final String[] args) {

        // Each check uses a fresh instance.
        TestOps.outputEvaluationResult(new IntList() instanceof IntList,        "new IntList() instanceof IntList");
        // Raw types are used because instanceof tests only the erased runtime class, not type
        // arguments.
        TestOps.outputEvaluationResult(new IntList() instanceof ArrayList,      "new IntList() instanceof ArrayList");
        TestOps.outputEvaluationResult(new IntList() instanceof Collection,     "new IntList() instanceof Collection");

        // instanceof is false for null whatever the type, so this line always prints false.
        TestOps.outputEvaluationResult(null instanceof String,                  "(null) instanceof String");
    }

    // endregion
}
