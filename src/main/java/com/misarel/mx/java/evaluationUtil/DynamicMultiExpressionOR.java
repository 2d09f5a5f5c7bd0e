/*
 * Maintains a live boolean OR over true-constant keys, scope-bound boolean properties and
 * properties tested by a predicate. Each add, remove, watched change or scope destruction
 * recomputes the disjunction into cachedOutputProperty, which observers reach through
 * asDynamicBoolProperty. A recomputation requested while the output's change event is firing is
 * deferred by a flag and run when the invocation ends. Predicates are stored as plain functions,
 * and a matching removal action is kept for each property subscription so disposal can detach
 * them.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.StrictHashSet;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.eventUtil.InvocationListener;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;

public final class DynamicMultiExpressionOR
	extends ScopeParentableObject<DynamicMultiExpressionOR>
    implements IDynamicMultiExpressionOR<DynamicMultiExpressionOR>
{
    /**
     * Any key present forces the output to true.
     */
    private final StrictHashSet<Object> trueConstKeys = new StrictHashSet<>();
    /**
     * One private key per registration, removed by that scope's destroyed callback.
     */
    private final StrictHashtable<Object, 
        IChangeNotifyingReadableProperty<Boolean>> scopedKeyVsValuePropertyBindings
        = new StrictHashtable<>();
    /**
     * Each function reads its property's current value and applies the predicate when the OR is
     * evaluated.
     */
    private final ArrayList<Func<Boolean>> miscEvaluationFuncList = new ArrayList<>();
    /**
     * Parallel to miscEvaluationFuncList: each action unsubscribes one predicate's property
     * callback and is run at disposal.
     */
    private final ArrayList<Action> miscCallbackRemovalList = new ArrayList<>();
    /**
     * Starts false, the OR of no inputs, so an expression with nothing added evaluates false.
     */
    private final ChangeNotifyingProperty<Boolean> cachedOutputProperty
    	= new ChangeNotifyingProperty<>(false);
    private boolean isCachedOutputReevaluationPending;
    
    
    public DynamicMultiExpressionOR()
    {
    	cachedOutputProperty.setNamespace(displayName)
    		.setDisplayName("Output");
    	// Reruns a recomputation deferred during the output's change callbacks once that
    	// invocation has ended.
    	cachedOutputProperty.__getInternalOnChangedEvent()
    		.addInvocationListener(new InvocationListener()
        {
            @Override 
            protected void onInvocationEnded() 
            {
            	if(isCachedOutputReevaluationPending)
            		reevaluateCachedOutputValue();
            }
        });
    }
    
    @Override
    public boolean evaluate(@Nullable Action1<String> resultInfoHandler)
    { return cachedOutputProperty.get(); } // Result info handler is ignored
    
    @Override
    public IChangeNotifyingReadableProperty<Boolean> asDynamicBoolProperty()
    { return cachedOutputProperty; }
    
    @Override
    public void addTrueConst(Object key)
    {
    	if(key == null) throw new NullArgumentException("key");
		_assertDisposalNotStarted();
		
    	// Only a key not already present triggers recomputation.
    	if(trueConstKeys.add(key))
    		reevaluateCachedOutputValue();
    }
    
    @Override 
    public void addScopedTrueConst(final IScopeHolder scopedKey)
    {
    	if(scopedKey == null) throw new NullArgumentException("scopedKey");
		_assertDisposalNotStarted();
		
    	// A fresh object per call makes each scoped true constant independent, removable only by
    	// its own scope's destruction.
    	final Object scopedKeyWrapper = new Object();
    	scopedKey.getScope().getOnDestroyedEvent().addCallback(new Action()
        {
            @Override 
            public void invoke()
            {
                removeTrueConst(scopedKeyWrapper);
            }
        });
    	addTrueConst(scopedKeyWrapper);
    }
    
    @Override 
    public void addScopedBoolProperty(
    	IScopeHolder scope, IChangeNotifyingReadableProperty<Boolean> property)
    {
    	if(scope == null) throw new NullArgumentException("scope");
    	if(property == null) throw new NullArgumentException("property");
    	_assertDisposalNotStarted();
    	
    	final Object scopedPropertyWrapperKey = new Object();
    	// On scope destruction the binding is dropped and the output recomputed.
    	scope.getScope().getOnDestroyedEvent().addCallback(new Action()
    	{
            @Override 
            public void invoke()
            {
            	scopedKeyVsValuePropertyBindings.remove(scopedPropertyWrapperKey);
            	reevaluateCachedOutputValue();
            }
    	});
    	
    	// The change callback is tied to the scope, so it stops firing when the scope ends.
    	property.getOnChangedEvent().addScopedCallback(scope, new Action1<Boolean>()
		{
			@Override public void invoke(Boolean arg) 
			{ reevaluateCachedOutputValue(); }
		});
    	scopedKeyVsValuePropertyBindings.add(scopedPropertyWrapperKey, property);
    	
    	// Recomputes at once, so a property that is already true turns the output true
    	// immediately.
    	reevaluateCachedOutputValue();
    }
    
    /**
     * infoIfFalse is accepted but not stored, in line with evaluate ignoring result info.
     */
    @Override @PendingTests 
    public <T> DynamicMultiExpressionOR addDynamicSubExpression(
    	final IChangeNotifyingReadableProperty<T> property, 
    	final Func1<T, Boolean> valueEvaluationFunc, @Nullable String infoIfFalse)
    {
		if(property == null) throw new NullArgumentException("property");
		if(valueEvaluationFunc == null) 
			throw new NullArgumentException("propertyValueEvaluationFunc");
		_assertDisposalNotStarted();

		miscEvaluationFuncList.add(new Func<Boolean>()
		{
			@Override public Boolean invoke() 
			{ return valueEvaluationFunc.invoke(property.get()); }
		});
		final Action1<T> onPropertyChanged = new Action1<T>()
		{
			@Override public void invoke(T arg) 
			{ if(!hasDisposalStarted()) reevaluateCachedOutputValue(); }
		};
		property.getOnChangedEvent().addCallback(onPropertyChanged);
		// The removal lambda captures the same callback instance, so it detaches exactly this
		// subscription.
		miscCallbackRemovalList.add(() -> property.getOnChangedEvent().removeCallback(onPropertyChanged));
		
		reevaluateCachedOutputValue();
		return self();
    }
    
    @Override
    public void removeTrueConst(Object key)
    {
    	if(key == null) throw new NullArgumentException("key");
    	// After disposal has started, removal returns quietly, so late scope-destroyed callbacks
    	// do not fail.
    	if(hasDisposalStarted()) return;
    	
    	if(trueConstKeys.remove(key))
    		reevaluateCachedOutputValue();
    }
    
    @Override 
    protected void onDisposed()
    {
    	trueConstKeys.clear();
    	// The output property is disposed before the removal actions run.
    	cachedOutputProperty.dispose();
    	// Detaches the sub-expression callbacks, so the properties no longer hold this object.
    	for(Action removal : miscCallbackRemovalList) removal.invoke();
    	miscCallbackRemovalList.clear();
    }
    
    private boolean evaluateCurrentOutputValue()
    {
    	// Checks constants, then bound properties, then predicates, and returns at the first true.
    	// Example: with no constants, a false bound property and a predicate returning true, both
    	// are read and the result is true.
    	if(!trueConstKeys.isEmpty())
    		return true;
    	
    	for(int i = 0; i < scopedKeyVsValuePropertyBindings.getKeyCount(); i++)
    	{
    		if(scopedKeyVsValuePropertyBindings.getValueFromKeyAtIndex(i).get())
    			return true;
    	}
    	
    	for(Func<Boolean> func : miscEvaluationFuncList)
    	{
    		if(func.invoke()) return true;
    	}
    	
    	return false;
    }
    
    private void reevaluateCachedOutputValue()
    {
    	// Setting the output inside its own change callbacks would re-enter the event, so only the
    	// flag is raised then.
    	if(cachedOutputProperty.__getInternalOnChangedEvent().isBeingInvoked())
    		isCachedOutputReevaluationPending = true;
    	else 
    		cachedOutputProperty.set(evaluateCurrentOutputValue());
    }
}
