/*
 * Singleton Func1 that casts its argument to Integer, hands it to IntOps._lambda$sum$0 and returns
 * that same Integer.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;

public final class IntOpsSumFunc implements Func1 {
    public static final IntOpsSumFunc INSTANCE = new IntOpsSumFunc();

    private IntOpsSumFunc() {
    }

    @Override
    public final Object invoke(Object arg) {
        Integer integer = (Integer) arg;
        IntOps._lambda$sum$0(integer);
        return integer;
    }
}
