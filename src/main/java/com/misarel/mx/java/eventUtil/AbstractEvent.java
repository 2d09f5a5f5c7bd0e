/*
 * Keeps an ordered list of callbacks and runs them when a subclass calls onInvoked, passing a
 * handler that applies each callback to the event's arguments. While an invocation runs, add,
 * remove and clear calls are queued and disposal is only flagged; the outermost invocation applies
 * them after its callbacks finish. Per-event listeners and process-wide global listeners are
 * notified at the start and end of each invocation, and an optional assignment listener can veto
 * or observe each change to the list. Invocation depth, callback index and the root invocation
 * number live in EventInfo's static state, which also feeds this event's log tag.
 */
package com.misarel.mx.java.eventUtil;

import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.AssignmentOption;
import com.misarel.mx.java.BufferedSet;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.LazyInit;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.InvalidCyclicInvocationException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IEvent;
import com.misarel.mx.java.interfaces.IReadableDisplayName;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.interfaces.IScopeableEvent;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.reflectionUtil.ITraceableDelegate;
import com.misarel.mx.java.reflectionUtil.MethodOps;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * TSelf is the concrete subclass; fluent setters return it through self() so that calls can be
 * chained.
 */
public abstract class AbstractEvent<TSelf extends AbstractEvent, TCallback> extends ScopeParentableObject<TSelf> implements IScopeableEvent<TCallback>
{
	/*******************************
	*	Fields:
	*******************************/

	private static final boolean LOG_FULL_CALLBACK_INVOCATION_TIMINGS = false;

	/*--------------------------------------------------------------*/

	private static final HashSet<GlobalInvocationListener> globalInvocationListeners;
	/**
	 * Array snapshot of the global listener set, rebuilt on the next get() after a reset;
	 * onInvoked iterates this array rather than the HashSet.
	 */
	private static final LazyInit<GlobalInvocationListener[]> cached_globalInvocationListeners;

	/**
	 * Kept in insertion order, and the same callback can appear more than once; remove(Object)
	 * drops only the first equal entry.
	 */
	private final ArrayList<TCallback> callbackList;
	/**
	 * Changes queued while isBeingInvoked is true; the outermost invocation runs them in queue
	 * order and then clears the list.
	 */
	private final ArrayList<Action> pendingPostInvocationActions;
	/**
	 * Adds and removes are deferred and applied by pushChanges at the start of each onInvoked, or
	 * by clearAndPushChanges on disposal.
	 */
	private final BufferedSet<InvocationListener> invocationListeners;

	/*--------------------------------------------------------------*/

	private Action onRemoveDisposalCallbackFromParent;
	/**
	 * Its onBefore hooks return false to veto a single add, a single remove or a clear, in which
	 * case the matching onAfter hook is skipped.
	 */
	private @Nullable CallbackAssignmentListener<TCallback> callbackAssignmentListener;
	/**
	 * Also true during nested invocations; on exit each call restores the value it found, so only
	 * the outermost call sets it back to false.
	 */
	private boolean isBeingInvoked;
	/**
	 * Set when onDisposed runs mid-invocation; the outermost onInvoked sees it and calls
	 * onDisposed again once the flag has been cleared.
	 */
	private boolean wasDisposedDuringInvocation;
	/**
	 * While false, a reentrant onInvoked throws InvalidCyclicInvocationException; no method sets
	 * it back to false.
	 */
	private boolean areRecursiveInvocationsAllowed;

	/*******************************
	*	Init:
	*******************************/

	static
	{
		globalInvocationListeners = new HashSet<GlobalInvocationListener>();

		cached_globalInvocationListeners = new LazyInit<GlobalInvocationListener[]>()
		{
			@Override
			protected GlobalInvocationListener[] onInitialize()
			{
				return CollectionOps.toArray(globalInvocationListeners, GlobalInvocationListener.class);
			}
		};
	}

	/**
	*	<p>
	*	Adds the given global invocation listener to this class,
	*	so that it can observe all event invocations.
	*	</p>
	*
	*	@param arg can't be null.
	*
	*	@throws NullArgumentException if arg is null.
	*/
	public static void addGlobalInvocationListener(GlobalInvocationListener arg)
	{
		if(arg == null) throw new NullArgumentException();

		// The cache is reset only if the set actually changed, so adding a duplicate costs
		// nothing.
		if(globalInvocationListeners.add(arg)) cached_globalInvocationListeners.reset();
	}

	/**
	*	<p>
	*	Removes the given global invocation listener from this class.
	*	</p>
	*
	*	@param arg can't be null.
	*
	*	@throws NullArgumentException if arg is null.
	*/
	public static void removeGlobalInvocationListener(GlobalInvocationListener arg)
	{
		if(arg == null) throw new NullArgumentException();

		// As with adding, the cache is reset only when the listener was really present.
		if(globalInvocationListeners.remove(arg)) cached_globalInvocationListeners.reset();
	}

	{
		this.callbackList = new ArrayList<TCallback>();
		this.pendingPostInvocationActions = new ArrayList<Action>();
		this.invocationListeners = new BufferedSet<InvocationListener>();

		// Each log line is tagged with the current root invocation number, zero-padded to the
		// digit count of the cap.
		this.log.setTagGetterFunc(new Func<String>()
		{
			@Override
			public String invoke()
			{
				int rootInvocationHashCode = EventInfo.getCurrentRootInvocationHashCode();

				// Depth is still 0 during the start notifications and trace log, before
				// incrementInvokationDepth runs, so EventInfo still returns the previous root
				// number; adding one predicts the number this invocation will get, e.g. 9999 wraps
				// to (9999+1) % 10000 = 0.
				if(EventInfo.getCurrentInvokationDepth() == 0 && isBeingInvoked)
				{
					rootInvocationHashCode = (rootInvocationHashCode + 1) % (EventInfo.ROOT_INVOCATION_HASH_CODE_VALUE_CAP + 1);
				}

				return ">> EVENT -- RI# "+IntOps.toStringWithLeadingZeros(rootInvocationHashCode, EventInfo.ROOT_INVOCATION_HASH_CODE_VALUE_CAP_DIGIT_COUNT);
			}
		});
	}

	/*******************************
	*	Methods:
	*******************************/

	public final boolean isBeingInvoked()
	{
		this._assertDisposalNotEnded();

		return this.isBeingInvoked;
	}

	public final int getCallbackCount()
	{
		return this.callbackList.size();
	}

	public TSelf allowRecursiveInvocations()
	{
		this.areRecursiveInvocationsAllowed = true;

		/*------*/

		return this.self();
	}

	public final void addInvocationListener(InvocationListener arg)
	{
		if(arg == null) throw new NullArgumentException("arg");

		// Adding needs an undisposed event, but removing after disposal has started just returns,
		// because disposal clears the set anyway.
		this._assertDisposalNotStarted();

		this.invocationListeners.addDeferred(arg);
	}

	public final void removeInvocationListener(InvocationListener arg)
	{
		if(arg == null) throw new NullArgumentException("arg");

		if(this.hasDisposalStarted()) return;

		this.invocationListeners.removeDeferred(arg);
	}

	/*------------------------------*/

	@Override
	public final IReadableDisplayName __getDisplayName()
	{
		/*------*/

		return this.displayName;
	}

	/*------------------------------*/

	// IScopeableEvent<TCallback> interface implementation:

	@Override
	public final boolean __isDisposed()
	{
		/*------*/

		return this.hasDisposalStarted();
	}

	@Override
	/*
		Returns: void
	*/
	public final void addCallback(final TCallback arg)
	{
		// The disposal check runs before the null check, so a disposed event reports disposal even
		// when arg is null.
		this._assertDisposalNotStarted();

		if(arg == null) throw new NullArgumentException(this.__formatExceptionMessage("arg"));

		/*------*/

		if(this.isBeingInvoked)
		{
			// Logs a slice of the calling stack so the place that asked for the deferred addition
			// can be found.
			Logger.DIRECT.w(this.getClass(), "[" + this.displayName + "] Deferring callback-addition during invocation assigned @ "+ArrayOps.elementsToStringSeparatedBy(" <-- ", MethodOps.getCallingStackTraceElementStringRange(4, 9)));

			/*------*/

			this.pendingPostInvocationActions.add(new Action()
			{
				@Override
				public void invoke()
				{
					addCallback(arg);
				}
			});

			return;
		}

		/*------*/

		final CallbackAssignmentListener<TCallback> callbackAssignmentListener = this.callbackAssignmentListener;

		if(callbackAssignmentListener != null)
		{
			// A false return vetoes the add; the callback is not stored and onAfterAddedSingle is
			// not called.
			if(!callbackAssignmentListener.onBeforeAddedSingle(arg)) return;
		}

		/*------*/

		this.callbackList.add(arg);

		/*------*/

		if(this.callbackAssignmentListener != null) this.callbackAssignmentListener.onAfterAddedSingle(arg);
	}

	@Override
	/*
		Returns: void
	*/
	public final void addCallbackRemovedOn(final IEvent<Action> event, final TCallback callback)
	{
		// Disposal is checked before the arguments. If the callback implements ITraceableDelegate,
		// the message names where it was defined; any failure while reading that info is ignored,
		// so the disposal error is still thrown.
		if(this.hasDisposalStarted())
		{
			String errorMessagePostFix = "Disposal has started.";

			if(callback != null)
			{
				try
				{
					if(ITraceableDelegate.class.isAssignableFrom(callback.getClass()))
					{
						errorMessagePostFix = "Disposal has started. (Callback definition place info: "+ITraceableDelegate.class.cast(callback).__getDefinitionPlaceInfo()+")";
					}
				}
				catch(Exception ex) { /* ignore */ }
			}

			throw new InvalidOperationException(this.__formatExceptionMessage(errorMessagePostFix));
		}

		if(event == null) throw new NullArgumentException(this.__formatExceptionMessage("event"));

		// A removal hook is refused on an event that is already disposed.
		if(event.__isDisposed()) throw new ArgumentStateException(this.__formatExceptionMessage("'event' has already been disposed."));

		if(callback == null) throw new NullArgumentException(this.__formatExceptionMessage("callback"));

		/*------*/

		if(this.isBeingInvoked)
		{
			Logger.DIRECT.w(this.getClass(), "[" + this.displayName + "] Deferring callback-addition to self (with '" + event.__getDisplayName() + "' as removal-event) during invocation assigned @ " + ArrayOps.elementsToStringSeparatedBy(" <-- ", MethodOps.getCallingStackTraceElementStringRange(4, 9)));

			/*------*/

			this.pendingPostInvocationActions.add(new Action()
			{
				@Override
				public void invoke()
				{
					addCallbackRemovedOn(event, callback);
				}
			});

			return;
		}

		/*------*/

		final CallbackAssignmentListener<TCallback> callbackAssignmentListener = this.callbackAssignmentListener;

		if(callbackAssignmentListener != null)
		{
			if(!callbackAssignmentListener.onBeforeAddedSingle(callback)) return;
		}

		/*------*/

		event.addCallback(new Action()
		{
			@Override
			public void invoke()
			{
				removeCallback(callback);
			}
		});

		/*------*/

		this.callbackList.add(callback);

		/*------*/

		if(this.callbackAssignmentListener != null) this.callbackAssignmentListener.onAfterAddedSingle(callback);
	}

	@Override
	/*
		Returns: void
	*/
	public final void addScopedCallback(IScopeHolder scope, TCallback callback)
	{
		if(scope == null) throw new NullArgumentException("scope");
		// The callback is tied to the scope's on-destroyed event, so it is removed when the scope
		// is destroyed.
		if(scope.__isDestroyed()) throw new ArgumentStateException("scope.__isDestroyed()");

		this.addCallbackRemovedOn(scope.getOnDestroyedEvent(), callback);
	}

	/*------------------------------*/

	@Override
	/*
		Returns: void
	*/
	public final void removeCallback(final TCallback arg)
	{
		// Unlike addCallback, the null check comes first, and after disposal has started the call
		// silently returns.
		if(arg == null) throw new NullArgumentException(this.__formatExceptionMessage("arg"));

		/*------*/

		if(this.hasDisposalStarted()) return;

		/*------*/

		if(this.isBeingInvoked)
		{
			this.pendingPostInvocationActions.add(new Action()
			{
				@Override
				public void invoke()
				{
					removeCallback(arg);
				}
			});

			return;
		}

		/*------*/

		final CallbackAssignmentListener<TCallback> callbackAssignmentListener = this.callbackAssignmentListener;

		if(callbackAssignmentListener != null)
		{
			if(!callbackAssignmentListener.onBeforeRemovedSingle(arg)) return;
		}

		/*------*/

		this.callbackList.remove(arg);

		/*------*/

		if(this.callbackAssignmentListener != null) this.callbackAssignmentListener.onAfterRemovedSingle(arg);
	}

	/*
		Returns: void
	*/
	public final void clearCallbacks()
	{
		if(this.hasDisposalStarted()) return;

		/*------*/

		if(this.isBeingInvoked)
		{
			this.pendingPostInvocationActions.add(new Action()
			{
				@Override
				public void invoke()
				{
					clearCallbacks
					();
				}
			});

			return;
		}

		/*------*/

		if(this.callbackAssignmentListener == null) this.callbackList.clear();
		else
		{
			final ArrayList<TCallback> oldCallbackList = new ArrayList<TCallback>(this.callbackList);

			/*------*/

			if(!this.callbackAssignmentListener.onBeforeRemovedAll(oldCallbackList)) return;

			this.callbackList.clear();

			/*------*/

			this.callbackAssignmentListener.onAfterRemovedAll(oldCallbackList);
		}
	}

	/*------------------------------*/

	public final TSelf setCallbackAssignmentListener(CallbackAssignmentListener<TCallback> instance, AssignmentOption... assignmentOptions)
	{
		this._assertDisposalNotStarted();

		if(instance == null) throw new NullArgumentException(this.__formatExceptionMessage("instance"));

		/*------*/

		boolean assertWasUnassigned = false;

		// Options other than ASSERT_WAS_UNASSIGNED are ignored; by default an existing listener is
		// silently replaced.
		for(AssignmentOption opt : assignmentOptions)
		{
			switch(opt)
			{
				case ASSERT_WAS_UNASSIGNED:
				{
					assertWasUnassigned = true;

					break;
				}

				default:
				{
					break;
				}
			}
		}

		// Only with ASSERT_WAS_UNASSIGNED does replacing an existing listener throw.
		if(assertWasUnassigned && this.callbackAssignmentListener != null) throw new InvalidOperationException(this.__formatExceptionMessage("assertWasUnassigned && callbackAssignmentListener != null"));

		/*------*/

		this.callbackAssignmentListener = instance;

		/*------*/

		return this.self();
	}

	/**
	 * Allowed until disposal has ended, whereas setting a listener requires that disposal has not
	 * started.
	 */
	public final TSelf clearCallbackAssignmentHandler()
	{
		this._assertDisposalNotEnded();

		/*------*/

		this.callbackAssignmentListener = null;

		/*------*/

		return this.self();
	}

	/*------------------------------*/

	/**
	*	<p>
	*	Invocation flow method.
	*	</p>
	*/
	@Override
	/*
		Returns: void
	*/
	protected final void onDisposed()
	{
		if(this.isBeingInvoked)
		{
			/*
				NOTE: If disposal starts during invocation,
				then the cleanup must be deferred until invocation
				is finished.
			*/

			this.wasDisposedDuringInvocation = true;

			return;
		}

		/*------*/

		this.callbackList.clear();
		// Queued actions are dropped without being run, so changes requested during a disposed
		// invocation never apply.
		this.pendingPostInvocationActions.clear();
		this.invocationListeners.clearAndPushChanges();
		this.callbackAssignmentListener = null;

		// Detaches from the parent only after the local state has been emptied.
		this.handleRemovalOfDisposalCallbackFromParent();
	}

	/*------------------------------*/

	/**
	*	<p>
	*	Invocation flow method.
	*	</p>
	*/
	/*
		Returns: void
	*/
	protected final void onInvoked(Action1<TCallback> callbackInvocationHandler, Object... arguments)
	{
		// A disposed event cannot be invoked; recursion is refused unless
		// allowRecursiveInvocations was called.
		this._assertDisposalNotStarted();

		/*------*/

		if(this.isBeingInvoked && !this.areRecursiveInvocationsAllowed) throw new InvalidCyclicInvocationException(__formatExceptionMessage(null));

		/*------*/

		final boolean isNestedInvocation = this.isBeingInvoked;

		// The value from before entry is kept in isNestedInvocation, so a nested call leaves the
		// flag true for its caller.
		this.isBeingInvoked = true;

		// The count is taken before any notification and is reported to both listener kinds and
		// the trace log.
		final int callbackCount = this.callbackList.size();

		// Listeners added or removed since the last invocation take effect here, before anyone is
		// notified.
		this.invocationListeners.pushChanges();

		try
		{
			for(InvocationListener invAdapter : this.invocationListeners.getCachedElements()) invAdapter.onInvocationStarting(callbackCount, arguments);

			for(GlobalInvocationListener invAdapter : cached_globalInvocationListeners.get()) invAdapter.onInvocationStarting(this, this.displayName, callbackCount, arguments);
		}
		catch(Exception ex)
		{
			// If a start listener throws, the flag is restored and the exception rethrown; depth
			// was not yet incremented, so EventInfo stays balanced and no callbacks or end
			// notifications run.
			this.isBeingInvoked = isNestedInvocation;

			throw ex;
		}

		// The message is built only when TRACE is enabled, which avoids the string work otherwise.
		if(this.log.__isAllowedToLog(LogLevel.TRACE)) this.log.v(this.composeInvocationLogMessage(callbackCount, arguments));

		// Depth is pushed only after the start notifications succeed; the finally block below pops
		// it.
		EventInfo.incrementInvokationDepth();

		/*------*/

		@SuppressWarnings("unused")
		long invocationStartTime = System.nanoTime();

		try
		{
			for(TCallback callback : this.callbackList)
			{
				// The push starts the index at 0 and it is raised before each call, so three
				// callbacks see indices 1, 2 and 3.
				EventInfo.incrementCallbackIndex();

				// If a callback throws, the remaining callbacks are skipped, but the finally block
				// still restores state and runs the end notifications.
				callbackInvocationHandler.invoke(callback);
			}
		}
		finally
		{
			// Runs even when a callback throws. The flag is restored first, and only the outermost
			// invocation clears it, so the queued actions apply directly instead of queueing
			// themselves again.
			this.isBeingInvoked = isNestedInvocation;

			// Stays null in the nested and deferred-disposal branches, since neither runs queued
			// actions.
			RuntimeException pendingActionException = null;

			// When this pops the last depth level, EventInfo makes the finished root number the
			// previous one and advances the current number modulo 10000.
			EventInfo.decrementInvokationDepth();

			/*------*/

			@SuppressWarnings("unused")
			long actionExecutionStartTime = System.nanoTime();

			/*------*/

			if(isNestedInvocation)
			{
				// Deferred work is left to the outermost invocation.
			}
			else if(this.wasDisposedDuringInvocation )
			{
				/*
					NOTE: Deferred disposal
				*/

				this.onDisposed();
			}
			else
			{
				// Each action runs even when an earlier one throws; the first exception is rethrown
				// after the end notifications.
				for(Action pendingInvocationAction : this.pendingPostInvocationActions)
				{
					try
					{
						pendingInvocationAction.invoke();
					}
					catch(RuntimeException ex)
					{
						// Only the first failure is kept and wrapped with this event's context;
						// later failures are dropped.
						if(pendingActionException == null) pendingActionException = new RuntimeException(this.__formatExceptionMessage("Exception thrown upon invocation of an element from 'pendingPostInvocationActions'."), ex);
					}
				}

				this.pendingPostInvocationActions.clear();
			}

			// End notifications follow the deferred work, so listeners see the list after queued
			// changes or disposal have been applied.
			for(InvocationListener invAdapter : this.invocationListeners.getCachedElements()) invAdapter.onInvocationEnded();

			for(GlobalInvocationListener invAdapter : cached_globalInvocationListeners.get()) invAdapter.onInvocationEnded(this);

			if(pendingActionException != null) throw pendingActionException;
		}
	}

	/*------------------------------*/

	private String composeInvocationLogMessage(int callbackCount, Object... arguments)
	{
		final StringBuilder outStrRef = new StringBuilder();

		/*------*/

		outStrRef.append('[');
		// For example, 3 callbacks, the display name Foo and the arguments a and 5 give: [ 3]
		// Foo--->  arg0 = "a"; arg1 = "5".
		outStrRef.append(IntOps.toStringWithLeadingSpaces(callbackCount, 2));
		outStrRef.append(']');
		outStrRef.append(' ');

		outStrRef.append(this.displayName);

		for(int i = 0; i < arguments.length; ++i)
		{
			if(i == 0) outStrRef.append("--->  ");
			else outStrRef.append("; ");

			outStrRef.append("arg");
			outStrRef.append(i);
			outStrRef.append(" = ");
			outStrRef.append('\"');
			outStrRef.append(arguments[i]);
			outStrRef.append('\"');
		}

		/*------*/

		return outStrRef.toString();
	}

	private void handleRemovalOfDisposalCallbackFromParent()
	{
		// The reference is nulled after use, so a repeated disposal does nothing here.
		if(this.onRemoveDisposalCallbackFromParent == null) return;

		/*------*/

		this.onRemoveDisposalCallbackFromParent.invoke();

		/*------*/

		this.onRemoveDisposalCallbackFromParent = null;

		// The display name's namespace is cleared only when there was a parent callback to detach.
		this.displayName.clearNamespace();
	}
}
