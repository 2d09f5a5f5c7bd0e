package com.misarel.mx.java.eventUtil;

import com.misarel.mx.java.IntOps;
import com.misarel.mx.java.ListOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.ArrayList;

/**
 * Process-wide nesting state for event invocations. There is one stack entry per active
 * invocation, holding its current callback index.
 */
public final class EventInfo
{
	/*******************************
	*	Fields:
	*******************************/

	public static final int ROOT_INVOCATION_HASH_CODE_VALUE_CAP = 9999;
	public static final int ROOT_INVOCATION_HASH_CODE_VALUE_CAP_DIGIT_COUNT;

	/*--------------------------------------------------------------*/

	private static final ArrayList<Integer> invocationCallbackIndices;

	/**
	 * prev is the code of the last finished root invocation. It is reported whenever no invocation
	 * is running.
	 */
	private static int prevRootInvocationHashCode, currentRootInvocationHashCode;

	private static @Nullable Func<Boolean> isOnMainThreadFunc;

	/*******************************
	*	Init:
	*******************************/

	static
	{
		// 9999 has 4 digits, so codes are printed as 0000 to 9999.
		ROOT_INVOCATION_HASH_CODE_VALUE_CAP_DIGIT_COUNT = IntOps.countDigits(ROOT_INVOCATION_HASH_CODE_VALUE_CAP);

		/*------*/

		invocationCallbackIndices = new ArrayList<Integer>();
	}

	/*******************************
	*	Methods:
	*******************************/

	public static void setIsOnMainThreadFunc(Func<Boolean> arg)
	{
		isOnMainThreadFunc = arg;
	}

	/*------------------------------*/

	/*
		Returns: the current invokation depth.
	*/
	public static synchronized /*int*/ int getCurrentInvokationDepth()
	{
		// Off the main thread every getter returns -1 and every mutator does nothing, leaving the
		// shared stack untouched.
		if(!isOnValidThread()) return -1;

		/*------*/

		return invocationCallbackIndices.size();
	}

	/**
	*	<p>
	*	Returns the index of this callback being invoked.
	*	This function only makes sense if called from within
	*	a callback of an invoking event.
	*	</p>
	*/
	public static synchronized /*int*/ int getCurrentCallbackIndex()
	{
		if(!isOnValidThread()) return -1;

		/*------*/

		return ListOps.getLastFrom(invocationCallbackIndices).intValue();
	}

	/*
		Returns: the current root-invocation hash-code by maintaining
			the same value throughout invocations.

			Note that a maximum of [0-9999] is returned by this function,
			to reduce clutter.
	*/
	public static synchronized /*int*/ int getCurrentRootInvocationHashCode()
	{
		// Log lines written just after a root invocation ends still show that invocation's code.
		if(!isOnValidThread()) return -1;

		/*------*/

		return invocationCallbackIndices.isEmpty() ? prevRootInvocationHashCode : currentRootInvocationHashCode;
	}

	/*
		Returns: the callback invocation index for the specified depth.
	*/
	public static synchronized /*int*/ int getCallbackIndexForDepth(final int/*_nn*/ depthValue/*_nn*/)
	{
		if(!isOnValidThread()) return -1;

		/*------*/

		try
		{
			// Depth is 1-based: depth 1 is the outermost invocation, at list index 0.
			return invocationCallbackIndices.get(depthValue - 1/*get list index*/);
		}
		catch(NullPointerException ex)
		{
			Logger.DIRECT.wStackTrace(EventInfo.class, ex);

			return -1;
		}
	}

	/*------------------------------*/

	public static synchronized void incrementInvokationDepth()
	{
		if(!isOnValidThread()) return;

		/*------*/

		invocationCallbackIndices.add(0);
	}

	public static synchronized void decrementInvokationDepth()
	{
		if(!isOnValidThread()) return;

		/*------*/

		if(getCurrentInvokationDepth() == 0) throw new FailsafeException("getCurrentInvokationDepth() == 0");

		/*------*/

		ListOps.removeLastFrom(invocationCallbackIndices);

		// Returning to an empty stack ends a root invocation. The code advances modulo 10000, so
		// 9999 is followed by 0.
		if(invocationCallbackIndices.isEmpty())
		{
			prevRootInvocationHashCode = currentRootInvocationHashCode;

			/*------*/

			currentRootInvocationHashCode = (currentRootInvocationHashCode + 1) % (ROOT_INVOCATION_HASH_CODE_VALUE_CAP + 1);
		}
	}

	public static synchronized void incrementCallbackIndex()
	{
		if(!isOnValidThread()) return;

		/*------*/

		invocationCallbackIndices.add(ListOps.removeLastFrom(invocationCallbackIndices).intValue() + 1);
	}

	/*------------------------------*/

	private static boolean isOnValidThread()
	{
		// With no function set, every thread counts as valid and all threads share the single
		// stack.
		return isOnMainThreadFunc == null || isOnMainThreadFunc.invoke();
	}

	/*------------------------------*/

	private EventInfo() { }
}
