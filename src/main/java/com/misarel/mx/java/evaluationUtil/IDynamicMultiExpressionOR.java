/*
 * A disjunction whose inputs can be added and removed while the program runs.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.interfaces.IScopeHolder;

/**
 * A live OR: true while any sub-expression or true constant holds.
 */
public interface IDynamicMultiExpressionOR<TSelf extends IDynamicMultiExpressionOR> extends IDynamicMultiExpression<TSelf>
{
    /**
     * A true constant is held under a key, and removeTrueConst takes that same key.
     */
    void addTrueConst(Object key);
    void addScopedTrueConst(IScopeHolder scopedKey);
    void removeTrueConst(Object key);
    /**
     * The property becomes one more input, tied to the given scope.
     */
    void addScopedBoolProperty(IScopeHolder scope, IChangeNotifyingReadableProperty<Boolean> property);
}
