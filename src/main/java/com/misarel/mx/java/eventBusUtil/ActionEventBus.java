/*
 * Dispatches arguments to callbacks grouped by the exact argument class. Each class gets its own
 * ActionEvent1, created on its first addCallback and kept in a table. invoke and invokeImplicit
 * look up that entry and fire it, doing nothing when no entry exists. The event-bound and scoped
 * variants register a callback that later calls removeCallback. Disposal disposes every entry and
 * clears the table.
 */
package com.misarel.mx.java.eventBusUtil;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.eventUtil.AbstractEvent;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IEvent;
import com.misarel.mx.java.interfaces.IScopeHolder;

public final class ActionEventBus<TArgBase>
		extends ScopeParentableObject<ActionEventBus<TArgBase>>
		implements IInvokableActionEventBus<TArgBase>
{
	/**
	 * Because this is false, entries are stored when they are created and kept even after their
	 * last callback is removed.
	 */
	private static final boolean AUTO_DISPOSE_EMPTY_EVENT_ENTRIES = false;

	/**
	 * Keys are raw classes, and each value's type parameter matches its key. Only addCallback
	 * inserts entries, which keeps that pairing intact; the unchecked cast in
	 * __getEventEntryForArgumentType relies on it.
	 */
	private final StrictHashtable<Class, ActionEvent1<? extends TArgBase>> argTypeVsEventBindings
			= new StrictHashtable<>();

	@Override
	public <T extends TArgBase> void
	addCallback(Class<T> argType, Action1<T> callback)
	{
		_assertDisposalNotStarted();
		if(argType == null) throw new NullArgumentException("argType");
		if(callback == null) throw new NullArgumentException("callback");

		final ActionEvent1<T> eventEntry;

		if(argTypeVsEventBindings.containsKey(argType))
		{
			eventEntry = __getEventEntryForArgumentType(argType);
		} else
		{
			eventEntry = new ActionEvent1<>();
			eventEntry.setNamespace(displayName)
			          .setDisplayName("SUB-EVENT(" + ClassOps.composeDisplayNameFor(argType) + ")")
			          .allowRecursiveInvocations();

			// Argument classes annotated with HideInEventBusLogging get an entry whose logger is
			// disabled.
			if(argType.isAnnotationPresent(HideInEventBusLogging.class))
			{
				eventEntry.disableLogger();
			}

			if(!AUTO_DISPOSE_EMPTY_EVENT_ENTRIES)
				//noinspection Contract
				argTypeVsEventBindings.add(argType, eventEntry);
		}

		eventEntry.addCallback(callback);
	}

	@Override
	public <T extends TArgBase> void
	addCallbackRemovedOn(IEvent<Action> removalEvent, final Class<T> argType, final Action1<T> callback)
	{
		_assertDisposalNotStarted();
		if(argType == null) throw new NullArgumentException("argType");
		if(removalEvent == null) throw new NullArgumentException("removalEvent");
		if(callback == null) throw new NullArgumentException("callback");

		// The removal callback captures argType and callback, so the same pair is removed when
		// removalEvent fires.
		removalEvent.addCallback(new Action()
		{
			@Override
			public void invoke()
			{
				ActionEventBus.this.removeCallback(argType, callback);
			}
		});

		addCallback(argType, callback);
	}

	@Override
	public <T extends TArgBase> void
	addScopedCallback(IScopeHolder scope, Class<T> argType, Action1<T> callback)
	{
		_assertDisposalNotStarted();
		if(scope == null) throw new NullArgumentException("scope");

		// The callback is bound to the scope's destroyed event, so it is removed when that scope
		// is destroyed.
		addCallbackRemovedOn(scope.getScope().getOnDestroyedEvent(), argType, callback);
	}

	@Override
	public <T extends TArgBase> void
	removeCallback(Class<T> argType, Action1<T> callback)
	{
		// Returning quietly lets removal callbacks that fire during teardown run without error;
		// unknown argument types are ignored as well.
		if(hasDisposalStarted()) return;

		if(argTypeVsEventBindings.containsKey(argType) == false) return;

		final ActionEvent1<T> eventEntry = __getEventEntryForArgumentType(argType);

		eventEntry.removeCallback(callback);

		if(eventEntry.getCallbackCount() == 0 && AUTO_DISPOSE_EMPTY_EVENT_ENTRIES)
			//noinspection Contract
			argTypeVsEventBindings.remove(argType);
	}

	@Override
	public void invoke(Class<? extends TArgBase> argType, Object usedArg)
	{
		_assertDisposalNotStarted();
		if(argType == null) throw new NullArgumentException("argType");

		// The logged callback count is 0 when no entry exists for the type.
		_Log.d(StringOps.formatCSharpStyle("invoke(...) --> argType: {0} -- callbackCount: {1} -- usedArg: {2}",
		                         ClassOps.composeDisplayNameFor(argType),
		                         argTypeVsEventBindings.containsKey(argType) ? __getEventEntryForArgumentType(argType).getCallbackCount() : 0,
		                         usedArg));

		if(argTypeVsEventBindings.containsKey(argType))
		{
			// Class.cast throws ClassCastException for a non-null argument of another type, and
			// lets null through.
			__getEventEntryForArgumentType(argType).invoke(argType.cast(usedArg));
		}
	}

	@Override
	public <T extends TArgBase> void
	invokeImplicit(T usedArg)
	{
		_assertDisposalNotStarted();
		if(usedArg == null) throw new NullArgumentException("usedArg");

		//noinspection unchecked
		final Class<T> argType = (Class<T>) usedArg.getClass();
		// Lookup uses the exact runtime class, so callbacks registered for Number never receive an
		// Integer.
		if(argTypeVsEventBindings.containsKey(argType))
		{
			__getEventEntryForArgumentType(argType).invoke(usedArg);
		}
	}
	

	// API
	//--------------------------------------------------------------------------------------------------------------------------------------------
	// INTERNALS
	
	@Override
	protected void onDisposed()
	{
		// Each entry event is disposed before the table is cleared.
		for(int index = 0; index < argTypeVsEventBindings.getKeyCount(); index++)
		{
			argTypeVsEventBindings.getValueFromKeyAtIndex(index).dispose();
		}
		argTypeVsEventBindings.clear();
	}
	
	@SuppressWarnings("unchecked")
	private <T extends TArgBase> ActionEvent1<T>
	__getEventEntryForArgumentType(Class argType)
	{
		return (ActionEvent1<T>) argTypeVsEventBindings.get(argType);
	}
}
