package com.misarel.mx.java.reflectionUtil;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.NullArgumentException;

/**
 * A single-parameter delegate which tracks the code location where it was instantiated; a {@linkplain RuntimeException} thrown
 * while invoking the delegate is rethrown wrapped in a new {@linkplain RuntimeException} whose message contains that location.
 * <p><br>
 * Simply construct an instance, override the inherited {@link TraceableAction1#onInvoked(Object) #onInvoked(Object)} method,
 * and then use this object as a concrete {@linkplain Action1} delegate:
 * <pre><code>
 * 	final TraceableAction1<String> instance = new TraceableAction1<String>()
 * 		{
 *		{@literal @}Override
 *		protected void onInvoked(final String arg) {
 *			System.out.println("Delegate received an invocation request; it was defined at " + this.__getDefinitionPlaceInfo() + ".");
 *			}
 *		};
 *		
 *	final Action1<String> delegate = instance;
 * </code></pre>
 */
public abstract class TraceableAction1<T> implements Action1<T>, ITraceableDelegate
	{
	/**
	 * Assigned in each constructor rather than by delegation. A this(...) call would add a stack
	 * frame and shift what depth 4 selects.
	 */
	private final String definitionPlaceInfo;
	private final Func<String> onExceptionContextInfoFunc;
	
	/**
	 * See: {@linkplain TraceableAction1#TraceableAction1(Func)}.
	 */
	public TraceableAction1() {
		this.definitionPlaceInfo = MethodOps.getCallingStackTraceElementString(4);
		// No context func means failures carry only the definition place.
		this.onExceptionContextInfoFunc = null;
		}
		
	/**
	 * Constructs an instance with the <code>onExceptionContextInfoFunc</code>, whose result is appended to the message of exceptions
	 * thrown during invocation.
	 * @throws NullArgumentException if <code>onExceptionContextInfoFunc</code> is null.
	 */
	public TraceableAction1(final Func<String> onExceptionContextInfoFunc)
		{
		// Null is rejected, so the no-argument constructor is the only way to get an instance
		// without context info.
		if(onExceptionContextInfoFunc == null)
			throw new NullArgumentException("onExceptionContextInfoFunc");
			
		this.definitionPlaceInfo = MethodOps.getCallingStackTraceElementString(4);
		this.onExceptionContextInfoFunc = onExceptionContextInfoFunc;
		}

	/**
	 * Unlike invoke, this is not final; an override changes the reported location but not the
	 * message built in invoke.
	 */
	@Override
	public String __getDefinitionPlaceInfo()
		{
		return definitionPlaceInfo;
		}
	
	@Override
	public final void invoke(final T arg1)
		{
		try
			{
			// Only RuntimeException is wrapped; Errors propagate unchanged.
			this.onInvoked(arg1);
			}
		
		catch(final RuntimeException r)
			{
			String exceptionMessage = ("Exception during invocation of delegate defined at: " + this.definitionPlaceInfo);
			// If the context func itself throws, that exception replaces the wrapped one.
			if(onExceptionContextInfoFunc != null)
				exceptionMessage += ("\n" + onExceptionContextInfoFunc.invoke());
				
			// The original is kept as the cause.
			throw new RuntimeException(exceptionMessage, r);
			}
		}
	
	/**
	 * Equivalent to overriding the {@linkplain Action1#invoke(Object) #invoke(Object)} method.
	 */
	protected abstract void onInvoked(final T arg1);
	}
