/*
 * Contract for an expression whose result is published as a change-notifying boolean property, so
 * callers can observe it instead of polling. The observer and change-callback methods all delegate
 * to asDynamicBoolProperty(). Every addDynamicSubExpression overload funnels into the abstract
 * three-argument form, turning a constant to compare against, or another expression's output
 * property, into a predicate. Each overload returns TSelf, so calls can be chained.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.interfaces.IReturnsSelf;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.Nullable;

public interface IDynamicMultiExpression<TSelf extends IDynamicMultiExpression>
    extends IExpression, IReturnsSelf<TSelf>
{
    /**
     * The property whose value and change events the callback methods below operate on.
     */
    public IChangeNotifyingReadableProperty<Boolean> asDynamicBoolProperty();
    
    
    public default void attachEvaluationObserverCallback(Action1<Boolean> callback)
    { asDynamicBoolProperty().attachValueObserverCallback(callback); }
    public default void attachScopedEvaluationObserverCallback(
        IScopeHolder scope, Action1<Boolean> callback)
    { asDynamicBoolProperty().attachScopedValueObserverCallback(scope, callback); }
    
    /** Callback parameter is <see cref="Boolean"/> of the evaluation
     * result of this expression. */
    public default void addOnOutputChangedCallback(
        Action1<Boolean> arg)
    { asDynamicBoolProperty().addOnChangedEventCallback(arg); }
    public default void addScopedOnOutputChangedCallback(
        IScopeHolder scopeHolder, Action1<Boolean> callback)
    { asDynamicBoolProperty().addScopedOnChangedEventCallback(scopeHolder, callback); }
    
    /**
     * Removal needs the same callback instance that was passed to addOnOutputChangedCallback.
     */
    public default void removeOnOutputChangedCallback(
        Action1<Boolean> arg)
    { asDynamicBoolProperty().removeOnChangedEventCallback(arg); }
    

    // Static template sub-expressions /////////////////////////////////////////
    
    public default <T> TSelf addDynamicSubExpression(
        IChangeNotifyingReadableProperty<T> property, 
        Func1<T, Boolean> valueEvaluationFunc)
    { return addDynamicSubExpression(property, valueEvaluationFunc, null); }
    /**
     * Builds the predicate "value equals condition" with ObjectOps.genericEquals and passes
     * infoIfFalse through unchanged.
     */
    public default <T> TSelf addDynamicSubExpression(
        IChangeNotifyingReadableProperty<T> property, 
        @Nullable T condition, @Nullable String infoIfFalse)
    { return this.<T>addDynamicSubExpression(property, (T o1) -> ObjectOps.genericEquals(o1, condition),
        infoIfFalse); }
    
    
    /**
     * Matches a boolean property against a fixed value; with condition false the sub-expression
     * holds while the property is false, which makes it a negation.
     */
    public default TSelf addDynamicSubExpression(
        IChangeNotifyingReadableProperty<Boolean> boolProperty, boolean condition)
    { return addDynamicSubExpression(boolProperty, (Boolean b) -> ObjectOps.genericEquals(b, condition)); }
    
    
    // Dynamic (functional/expression-based) sub-expressions ///////////////////
    
    public default TSelf addDynamicSubExpression(
        IDynamicMultiExpression<?> expression, boolean condition)
    { return addDynamicSubExpression(expression.asDynamicBoolProperty(), condition); }
    /**
     * Nests another dynamic expression by observing its output property, so a change in the inner
     * result recomputes this one.
     */
    public default TSelf addDynamicSubExpression(
        IDynamicMultiExpression<?> expression, boolean condition, @Nullable String infoIfFalse)
    { return addDynamicSubExpression(
        expression.asDynamicBoolProperty(), condition, infoIfFalse); }
    
    <T> TSelf addDynamicSubExpression(
        IChangeNotifyingReadableProperty<T> property, 
        Func1<T, Boolean> valueEvaluationFunc, @Nullable String infoIfFalse);
}
