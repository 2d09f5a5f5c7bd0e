/*
 * Singleton Func1 that forwards its argument to
 * IterableOps.IQueryDefSelect._lambda$selectFirstNullable$3 and returns that argument unchanged;
 * the private constructor keeps callers on INSTANCE.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;

public final class IterableOpsSelectFirstNullableFunc implements Func1 {
    public static final IterableOpsSelectFirstNullableFunc INSTANCE = new IterableOpsSelectFirstNullableFunc();

    private IterableOpsSelectFirstNullableFunc() {
    }

    @Override
    public final Object invoke(Object arg) {
        IterableOps.IQueryDefSelect._lambda$selectFirstNullable$3(arg);
        return arg;
    }
}
