/*
 * Singleton Func1 that forwards its argument to IterableOps.IQueryDefSelect._lambda$select$0 and
 * returns the very same reference.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;

public final class IterableOpsSelectFunc implements Func1 {
    public static final IterableOpsSelectFunc INSTANCE = new IterableOpsSelectFunc();

    private IterableOpsSelectFunc() {
    }

    @Override
    public final Object invoke(Object arg) {
        IterableOps.IQueryDefSelect._lambda$select$0(arg);
        return arg;
    }
}
