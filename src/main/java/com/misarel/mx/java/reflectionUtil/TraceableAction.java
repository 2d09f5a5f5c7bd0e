package com.misarel.mx.java.reflectionUtil;

import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.Nullable;

/**
 * A parameterless delegate which tracks the code location where it was instantiated; a {@linkplain RuntimeException} thrown
 * while invoking the delegate is rethrown wrapped in a new {@linkplain RuntimeException} whose message contains that location.
 * <p><br>
 * Instances are obtained through {@linkplain TraceableAction#wrap(Action)} or {@linkplain TraceableAction#withOnExceptionContextInfoFunc(Func)},
 * and can then be used as concrete {@linkplain Action} delegates.
 */
public abstract class TraceableAction implements Action, ITraceableDelegate
	{
	/**
	 * Factory interface for instantiating a {@linkplain TraceableAction} delegate that wraps an {@linkplain Action} delegate.
	 * <p>Note: an implementation is returned by the {@linkplain TraceableAction#withOnExceptionContextInfoFunc(Func)} static factory method.
	 */
	public static interface IDefWrappedDelegate
		{
		/**
		 * Returns a {@linkplain TraceableAction} instance wrapping the argument {@linkplain Action} delegate.
		 */
		TraceableAction wrap(final Action delegate);
		}
	
	/**
	 * Runs as part of every constructor, so the location is captured when an instance is created,
	 * not when it is invoked. The depth 4 counts frames from this call through the constructor
	 * chain, so adding a constructor or factory layer changes which frame is recorded.
	 */
	private final String definitionPlaceInfo = MethodOps.getCallingStackTraceElementString(4);
	private final Func<String> onExceptionContextInfoFunc;
	
	/**
	 * A null func means no context line is added to the exception message. Only wrap(Action)
	 * passes null.
	 */
	private TraceableAction(@Nullable final Func<String> onExceptionContextInfoFunc) {
		this.onExceptionContextInfoFunc = onExceptionContextInfoFunc;
		}

	/**
	 * Static factory method returning an {@linkplain IDefWrappedDelegate IDefWrappedDelegate} implementation which wraps {@linkplain Action} delegates
	 * in {@linkplain TraceableAction} instances; the result of <code>onExceptionContextInfoFunc</code> is appended to the message of exceptions
	 * thrown during their invocation.
	 * <p>The result of wrapping a delegate is equivalent to the below:
	 * <pre><code>
	 * 	final TraceableAction traceable = new TraceableAction(onExceptionContextInfoFunc) {
	 * 		{@literal @}Override
	 * 		protected void onInvoked() {
	 * 			delegate.invoke();
	 *			}
	 *		};
	 *	</code></pre>
	 * @throws NullArgumentException if <code>onExceptionContextInfoFunc</code> is null.
	 */
	public static IDefWrappedDelegate withOnExceptionContextInfoFunc(final Func<String> onExceptionContextInfoFunc)
		{
		// Rejected here, so null context only ever comes from wrap(Action).
		if(onExceptionContextInfoFunc == null)
			throw new NullArgumentException("onExceptionContextInfoFunc");
		
		// Each call to the returned wrap builds a new instance, so each wrapped delegate records
		// its own creation place.
		return (delegate) ->
			(new TraceableAction(onExceptionContextInfoFunc) {
				@Override
				protected void onInvoked() {
					delegate.invoke();
					}
				}
			);
		}
	
	/**
	 * Wraps and returns the argument {@linkplain Action} delegate in a {@linkplain TraceableAction}, which records its
	 * {@linkplain TraceableAction#__getDefinitionPlaceInfo() definition-place info} on construction.
	 */
	public static TraceableAction wrap(final Action onInvoked)
		{
		return new TraceableAction(null) {
			@Override
			protected void onInvoked() {
				onInvoked.invoke();
				}
			};
		}
	
	@Override
	public final String __getDefinitionPlaceInfo()
		{
		// Final, so subclasses cannot report a location other than the one captured at
		// construction.
		return definitionPlaceInfo;
		}
	
	@Override
	public final void invoke()
		{
		try
			{
			// Only RuntimeException is caught; Errors pass through unwrapped.
			this.onInvoked();
			}
		
		catch(final RuntimeException r)
			{
			String exceptionMessage = ("Exception during invocation of delegate defined at: " + this.definitionPlaceInfo);
			// The context func is called only on failure, so its text reflects state at that
			// moment. If it throws, that exception leaves this block in place of the wrapped one.
			if(onExceptionContextInfoFunc != null)
				exceptionMessage += ("\n" + onExceptionContextInfoFunc.invoke());
				
			// The original exception is kept as the cause so its stack trace remains available.
			throw new RuntimeException(exceptionMessage, r);
			}
		}
	
	/**
	 * Equivalent to overriding the {@linkplain Action#invoke() #invoke()} method.
	 */
	protected abstract void onInvoked();
	}
