/*
 * Maintains a live boolean AND over three kinds of input: false-constant keys, boolean properties
 * bound to a scope, and properties tested by a predicate. Each add or remove, each watched
 * property change and each scope destruction calls reevaluateCachedOutputValue. That method
 * recomputes the conjunction and stores it in cachedOutputProperty, so observers see changes
 * through asDynamicBoolProperty. A recomputation requested while that property's change event is
 * still firing is deferred by a flag and run once the invocation ends. Disposal clears the
 * constants, disposes the output property and disposes each predicate entry, which detaches it
 * from its property.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.DisposalOps;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.StrictHashSet;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.eventUtil.InvocationListener;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.miscUtil.AbstractDisposable;

import java.util.ArrayList;

@PendingTests
public final class DynamicMultiExpressionAND
    extends ScopeParentableObject<DynamicMultiExpressionAND>
    implements IDynamicMultiExpressionAND<DynamicMultiExpressionAND>
{
    /**
     * Any key present forces the output to false, whatever the other inputs are.
     */
    private final StrictHashSet<Object> falseConstKeys = new StrictHashSet<>();
    /**
     * Maps a private key object, made fresh per registration, to its boolean property, so the
     * scope's destroyed callback removes exactly this binding even when the same property is added
     * twice.
     */
    private final StrictHashtable<Object, 
        IChangeNotifyingReadableProperty<Boolean>> scopedKeyVsValuePropertyBindings
        = new StrictHashtable<>();
    /**
     * Predicate entries from addDynamicSubExpression; no method removes one, so they stay until
     * onDisposed disposes them.
     */
    private final ArrayList<IDisposableCondition> miscConditionList = new ArrayList<>();
    /**
     * Starts as true, the AND of no inputs, so an expression with nothing added evaluates true.
     */
    private final ChangeNotifyingProperty<Boolean> cachedOutputProperty
        = new ChangeNotifyingProperty<>(true);
    /**
     * Raised when a recomputation is asked for during an output change notification, and checked
     * when that notification ends.
     */
    private boolean isCachedOutputReevaluationPending;
    
    
    public DynamicMultiExpressionAND()
    {
        cachedOutputProperty.setNamespace(displayName)
            .setDisplayName("Output");
        // The listener runs after each round of output change callbacks, so a recomputation
        // deferred during that round is applied then instead of calling set() again while the
        // event is still firing.
        cachedOutputProperty.__getInternalOnChangedEvent()
            .addInvocationListener(new InvocationListener()
            {
                @Override 
                protected void onInvocationEnded() 
                {
                    if(isCachedOutputReevaluationPending)
                        reevaluateCachedOutputValue(null);
                }
            });
    }
    
    @Override
    public boolean evaluate(@Nullable Action1<String> resultInfoHandler)
    {
        // With a handler, the result is recomputed and stops at the first false input; only a
        // predicate entry can report its infoIfFalse, so a false constant or bound property yields
        // false with no message. Without a handler, the cached output is returned and no condition
        // is run.
        return resultInfoHandler != null ? evaluateCurrentOutputValue(resultInfoHandler)
            : cachedOutputProperty.get();
    }
    
    @Override
    public IChangeNotifyingReadableProperty<Boolean> asDynamicBoolProperty()
    { return cachedOutputProperty; }
    
    @Override
    public void addFalseConst(Object key)
    {
        if(key == null) throw new NullArgumentException("key");
        _assertDisposalNotStarted();
        
        // Only a key not already present triggers recomputation; adding the same key again changes
        // nothing.
        if(falseConstKeys.add(key))
            reevaluateCachedOutputValue(null);
    }
    @Override 
    public void addScopedFalseConst(final IScopeHolder scopedKey)
    {
        if(scopedKey == null) throw new NullArgumentException("scopedKey");
        _assertDisposalNotStarted();
        
        // A fresh object is the key, so each call adds an independent false constant that only
        // this scope's destruction removes.
        final Object o = new Object();
        scopedKey.getScope().addOnDestroyedEventCallback(() 
            -> this.removeFalseConst(o));
        addFalseConst(o);
    }
    
    @Override 
    public void addScopedBoolProperty(
        IScopeHolder scope, IChangeNotifyingReadableProperty<Boolean> property)
    {
        if(scope == null) throw new NullArgumentException("scope");
        if(property == null) throw new NullArgumentException("property");
        _assertDisposalNotStarted();
        
        final Object o = new Object();
        // On scope destruction the binding is dropped and the output recomputed, so the property
        // stops counting towards the AND.
        scope.getScope().addOnDestroyedEventCallback(() -> 
        {
            scopedKeyVsValuePropertyBindings.remove(o);
            reevaluateCachedOutputValue(null);
        });
        
        // The change callback is tied to the same scope, so it stops recomputing once the scope
        // ends.
        property.addScopedOnChangedEventCallback(scope, b -> 
            reevaluateCachedOutputValue(null));
        scopedKeyVsValuePropertyBindings.add(o, property);
        
        // Recomputes at once, so adding a property that is already false turns the output false
        // immediately.
        reevaluateCachedOutputValue(null);
    }
    
    @Override @PendingTests 
    public <T> DynamicMultiExpressionAND addDynamicSubExpression(
        final IChangeNotifyingReadableProperty<T> property, 
        final Func1<T, Boolean> valueEvaluationFunc, @Nullable String infoIfFalse)
    {
        if(property == null) throw new NullArgumentException("property");
        if(valueEvaluationFunc == null) 
            throw new NullArgumentException("propertyValueEvaluationFunc");
        _assertDisposalNotStarted();
        
        // The entry subscribes to the property in its constructor; its callback ignores the new
        // value and recomputes the whole conjunction.
        miscConditionList.add(new DynamicConditionEntry<>(property, valueEvaluationFunc, 
            o -> reevaluateCachedOutputValue(null), infoIfFalse));
        
        reevaluateCachedOutputValue(null);
        return self();
    }
    
    @Override
    public void removeFalseConst(Object key)
    {
        if(key == null) throw new NullArgumentException("key");
        // Once disposal has started, removal returns quietly instead of asserting as the add
        // methods do, so a scope-destroyed callback that runs late does not fail.
        if(hasDisposalStarted()) return;
        
        if(falseConstKeys.remove(key))
            reevaluateCachedOutputValue(null);
    }

    @Override 
    protected void onDisposed()
    {
        falseConstKeys.clear();
        cachedOutputProperty.dispose();
        // Disposing each entry removes its property callback before the list is emptied.
        DisposalOps.disposeAllThenClear(miscConditionList);
    }
    
    private boolean evaluateCurrentOutputValue(@Nullable Action1<String> resultInfoHandler)
    {
        // Inputs are checked cheapest first: constants need no calls, then bound properties, then
        // predicates. The first false returns at once, so later predicates are not run and cannot
        // report info. Example: one false constant plus a failing predicate with info "X" gives
        // false, and the handler is never called.
        if(!falseConstKeys.isEmpty())
            return false;
        
        // Walks the bindings by index; the table's order decides which property is read first.
        for(int i = 0; i < scopedKeyVsValuePropertyBindings.getKeyCount(); i++)
        {
            if(!scopedKeyVsValuePropertyBindings.getValueFromKeyAtIndex(i)
                .get()) return false;
        }
        
        for(IDisposableCondition condition : miscConditionList)
        {
            if(!condition.evaluate(resultInfoHandler))
                return false;
        }
        
        return true;
    }
    
    private void reevaluateCachedOutputValue(@Nullable Action1<String> resultInfoHandler)
    {
        // Setting the output from inside its own change callbacks would re-enter that event, so in
        // that case only the flag is raised and the invocation listener reruns this later.
        if(cachedOutputProperty.__getInternalOnChangedEvent().isBeingInvoked())
            isCachedOutputReevaluationPending = true;
        else cachedOutputProperty.set(evaluateCurrentOutputValue(resultInfoHandler));
    }
    
    /**
     * Joins disposability with IExpression so entries can be evaluated and torn down through one
     * list.
     */
    private static interface IDisposableCondition extends IDisposable, IExpression
    { }
    /**
     * Binds a property to a predicate: it subscribes on construction, unsubscribes on disposal,
     * and evaluate applies the predicate to the property's current value.
     */
    private static final class DynamicConditionEntry<T> 
        extends AbstractDisposable
        implements IDisposableCondition
    {
        private IChangeNotifyingReadableProperty<T> property;
        private Func1<T, Boolean> valueEvaluationFunc;
        private Action1<T> onEvaluationResultChangedCallback;
        @Nullable private String infoIfFalse;
        
        
        public DynamicConditionEntry(
            IChangeNotifyingReadableProperty<T> property,
            Func1<T, Boolean> valueEvaluationFunc,
            Action1<T> onEvaluationResultChangedCallback, @Nullable String infoIfFalse)
        {
            if(property == null) throw new NullArgumentException("property");
            if(valueEvaluationFunc == null) 
                throw new NullArgumentException("propertyValueEvaluationFunc");
            if(onEvaluationResultChangedCallback == null) 
                throw new NullArgumentException("onPropertyValueChangedCallback");
            
            this.property = property;
            this.valueEvaluationFunc = valueEvaluationFunc;
            this.onEvaluationResultChangedCallback = onEvaluationResultChangedCallback;
            this.infoIfFalse = infoIfFalse;

            // The callback instance is kept in a field so onDisposed can remove exactly this
            // subscription.
            property.addOnChangedEventCallback(onEvaluationResultChangedCallback);
        }

        @Override
        public boolean evaluate(@Nullable Action1<String> resultInfoHandler)
        {
            // Evaluating a disposed entry fails here instead of reaching the nulled fields below.
            _assertNotDisposed();
            
            boolean booleanValue = valueEvaluationFunc.invoke(property.get());
            
            // Info is reported only when the result is false and both a handler and a message
            // exist.
            if(!booleanValue && resultInfoHandler != null && infoIfFalse != null)
                resultInfoHandler.invoke(infoIfFalse);
            return booleanValue;
        }

        @Override
        public void dispose()
        {
            __dispose();
        }

        @Override
        protected void onDisposed() 
        {
            property.removeOnChangedEventCallback(onEvaluationResultChangedCallback);
            // Fields are nulled after unsubscribing, so the entry no longer references the
            // property, the predicate or the callback.
            property = null;
            onEvaluationResultChangedCallback = null;
            valueEvaluationFunc = null;
        }
    }
}
