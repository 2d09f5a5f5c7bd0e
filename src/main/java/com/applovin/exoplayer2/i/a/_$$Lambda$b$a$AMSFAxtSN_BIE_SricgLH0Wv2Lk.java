/*
 * Orders b.a_2 items through one shared comparator object. compare casts both arguments to b.a_2
 * and hands them to the static method b.a_2._lambda$AMSFAxtSN_BIE_SricgLH0Wv2Lk, returning its
 * result unchanged. The reversing and chaining methods build composite comparators through the
 * j$.util.Comparator$_CC helpers, with this object as the first key.
 */
package com.applovin.exoplayer2.i.a;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

public final class _$$Lambda$b$a$AMSFAxtSN_BIE_SricgLH0Wv2Lk implements Comparator, j$.util.Comparator {
    /**
     * Sole instance, because the constructor is private; callers pass INSTANCE wherever a
     * Comparator is needed.
     */
    public static final _$$Lambda$b$a$AMSFAxtSN_BIE_SricgLH0Wv2Lk INSTANCE = new _$$Lambda$b$a$AMSFAxtSN_BIE_SricgLH0Wv2Lk();

    @Override // java.util.Comparator, j$.util.Comparator
    public final int compare(Object comparatorItem, Object comparatorItem2) {
        // An argument that is not a b.a_2 fails here with ClassCastException before any comparison
        // runs.
        return b.a_2._lambda$AMSFAxtSN_BIE_SricgLH0Wv2Lk((b.a_2) comparatorItem, (b.a_2) comparatorItem2);
    }

    private _$$Lambda$b$a$AMSFAxtSN_BIE_SricgLH0Wv2Lk() {
    }

    @Override
    public Comparator reversed() {
        // The returned comparator orders items opposite to compare.
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction toDoubleFunction) {
        return Comparator$_CC.$default$thenComparingDouble(this, toDoubleFunction);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction toIntFunction) {
        return Comparator$_CC.$default$thenComparingInt(this, toIntFunction);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction toLongFunction) {
        return Comparator$_CC.$default$thenComparingLong(this, toLongFunction);
    }
}
