/*
 * Singleton Func1 that passes its argument to IterableOps._lambda$convertToCommonSuperclass$1 and
 * then returns the same reference it received.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;

public final class IterableOpsConvertToCommonSuperclassFunc implements Func1 {
    public static final IterableOpsConvertToCommonSuperclassFunc INSTANCE = new IterableOpsConvertToCommonSuperclassFunc();

    private IterableOpsConvertToCommonSuperclassFunc() {
    }

    @Override
    public final Object invoke(Object arg) {
        IterableOps._lambda$convertToCommonSuperclass$1(arg);
        return arg;
    }
}
