/*
 * A conjunction whose inputs can be added and removed while the program runs.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.interfaces.IScopeHolder;

/**
 * A live AND: true while every sub-expression holds and no false constant is set.
 */
public interface IDynamicMultiExpressionAND<TSelf extends IDynamicMultiExpressionAND> extends IDynamicMultiExpression<TSelf>
{
    /**
     * A false constant is held under a key, and the same key is needed to remove it.
     */
    void addFalseConst(Object key);
    void addScopedFalseConst(IScopeHolder scopedKey);
    void removeFalseConst(Object key);
    /**
     * The property becomes one more input, tied to the given scope.
     */
    void addScopedBoolProperty(IScopeHolder scope, IChangeNotifyingReadableProperty<Boolean> property);
}
