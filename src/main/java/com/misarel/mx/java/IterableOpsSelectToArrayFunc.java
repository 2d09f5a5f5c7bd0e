/*
 * Singleton Func1 that forwards its argument to
 * IterableOps.IQueryDefSelect._lambda$selectToArray$1, then returns the argument it received.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;

public final class IterableOpsSelectToArrayFunc implements Func1 {
    public static final IterableOpsSelectToArrayFunc INSTANCE = new IterableOpsSelectToArrayFunc();

    private IterableOpsSelectToArrayFunc() {
    }

    @Override
    public final Object invoke(Object arg) {
        IterableOps.IQueryDefSelect._lambda$selectToArray$1(arg);
        return arg;
    }
}
