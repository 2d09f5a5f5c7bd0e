/*
 * Schedules work on the main thread through one shared Handler bound to the main Looper, which
 * every method here posts to. The simple helpers post a Runnable or wrap an Action, optionally
 * delayed by a TimeSpan converted to milliseconds. The scoped variants tie a posted callback to an
 * IScopeHolder: a destroy handler and the posted runnable share a cancelled flag, and whichever
 * runs first disarms the other. The scoped variants must be called on the main thread.
 */
package com.misarel.mx.android;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.misarel.mx.java.Property;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.time.TimeSpan;

public final class HandlerOps
{
	// region Public Properties

	public static final Handler MainUI = new Handler(Looper.getMainLooper());
	/**
	 * This is the same instance as MainUI, so posts through either name share one queue, and
	 * removeCallbacks on either one affects both.
	 */
	@Deprecated public static final Handler MAIN_UI = MainUI;

	// endregion

	// region Public Methods

	public static void postToMain( Runnable delegate )
	{
		MAIN_UI.post(delegate);
	}

	public static void postToMainAfter( TimeSpan delay, Runnable delegate )
	{
		MAIN_UI.postDelayed(delegate, delay.toLong(TimeUnit.MILLISECONDS));
	}

	public static void postToMainAtFrontOfQueue( Runnable delegate )
	{
		MAIN_UI.postAtFrontOfQueue(delegate);
	}

	public static void invokeOnMainThread( final Action delegate )
	{
		MAIN_UI.post(new Runnable() { @Override public void run(){ delegate.invoke(); } });
	}

	/**
	 * <p>Invokes the given delegate on the main thread. Immediately, if already on main thread.</p>
	 * @throws NullArgumentException <code>delegate</code> is null.
	 */
	public static void invokeOnMainThreadImmediate( final Action delegate )
	{
		if ( delegate == null )
		{ throw new NullArgumentException("delegate"); }

		// On the main thread the delegate runs synchronously before this method returns. Otherwise
		// it is only queued, so the caller cannot assume it has already run.
		if ( AndroidThreadOps.isOnMain() )
		{
			delegate.invoke();
		}
		else
		{
			postToMain(delegate.toRunnable());
		}
	}

	public static void invokeOnMainThreadAfter( TimeSpan delay, final Action delegate )
	{
		MAIN_UI.postDelayed(new Runnable()
		{
			@Override public void run(){ delegate.invoke(); }
		}, delay.toLong(TimeUnit.MILLISECONDS));
	}

	@PendingTests
	public static void invokeScopedOnMainThread( final IScopeHolder scope, final Action callback )
	{
		invokeScopedOnMainThread(scope, null, callback );
	}

	@PendingTests
	public static void invokeScopedOnMainThreadAfterDelay( IScopeHolder scope, TimeSpan delay, Action callback )
	{
		// A null delay is rejected here because the private overload treats null as meaning "post
		// with no delay".
		if ( delay == null )
		{ throw new NullArgumentException("delay"); }
		invokeScopedOnMainThread( scope, delay, callback );
	}

	@PendingTests
	private static void invokeScopedOnMainThread( final IScopeHolder scope,
	                                              @Nullable
	                                              TimeSpan delay,
	                                              final Action callback )
	{
		// Throws InvalidOperationException off the main thread. Because of this, the posted
		// runnable cannot start until this method has finished registering the destroy handler.
		if ( !AndroidThreadOps.isOnMain() )
		{ throw new InvalidOperationException("May only be called on the main thread."); }

		// cancelled and destroyedCallback are shared by the posted runnable and the scope's
		// destroy handler.
		final Property<Boolean> cancelled = Property.newNonNullable(false);
		final Property<Action> destroyedCallback = Property.newNullable();

		final Runnable runnable = () ->
		{
			if ( cancelled.get())
			{ return; }

			// When the callback is about to run, the destroy handler is unregistered and cleared,
			// so a later destruction of the scope no longer reaches this runnable.
			scope.getScope().getOnDestroyedEvent().removeCallback( destroyedCallback.get() );

			destroyedCallback.set(null);
			callback.invoke();
		};

		destroyedCallback.set( () ->
		{
			// removeCallbacks drops the runnable if it is still queued. The flag makes it return
			// early in case it runs anyway.
			cancelled.set(true);
			destroyedCallback.set(null);
			MAIN_UI.removeCallbacks(runnable);
		} );

		scope.getScope().getOnDestroyedEvent().addCallback( destroyedCallback.get() );

		// The public no-delay entry passes null and gets a plain post. A non-null delay is posted
		// after its length in milliseconds.
		if ( delay != null )
		{
			MAIN_UI.postDelayed(runnable, delay.toLong(TimeUnit.MILLISECONDS));
		}
		else
		{
			MAIN_UI.post(runnable);
		}
	}

	// endregion

	// region Private Constructor

	private HandlerOps(){}

	// endregion
}
