/*
 * Singleton Func1 that passes its argument to IterableOps.IQueryDefSelect._lambda$selectFirst$2
 * and returns the argument itself to the caller.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;

public final class IterableOpsSelectFirstFunc implements Func1 {
    public static final IterableOpsSelectFirstFunc INSTANCE = new IterableOpsSelectFirstFunc();

    private IterableOpsSelectFirstFunc() {
    }

    @Override
    public final Object invoke(Object arg) {
        IterableOps.IQueryDefSelect._lambda$selectFirst$2(arg);
        return arg;
    }
}
