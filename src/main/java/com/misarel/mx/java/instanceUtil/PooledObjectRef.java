/*
 * A one-shot handle around a pooled instance: getInstance works until the handle is released or
 * disposed. releaseInstance may be called once and runs the release callback, while
 * disposeInstance runs the dispose callback and ignores repeat calls. Both set the ended flag
 * first and clear the instance and both callbacks in a finally block, so the handle holds nothing
 * afterwards even if a callback throws.
 */
package com.misarel.mx.java.instanceUtil;

import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.AssertionFailureException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;

public class PooledObjectRef<T> implements IPooled<T> {
	
	// region | Constructor |
	
	public PooledObjectRef(T instance) {
		if (instance == null)
			throw new NullArgumentException("instance");
		this.instance = instance;
	}
	
	// endregion | Constructor |
	
	// region | Fields and props |
	
	private T instance;
	private Action1<T> onInstanceDisposed;
	private Action1<T> onInstanceReleased;
	private boolean isInstanceReleasedOrDisposed;
	
	// region | Main APIs |
	
	public PooledObjectRef<T> setOnInstanceReleasedCallback(Action1<T> arg) {
		// A non-null callback can be set only while the handle is live, but clearing one to null
		// is allowed at any time.
		if (arg != null && isInstanceReleasedOrDisposed)
			throw new InvalidOperationException("arg != null && isInstanceReleasedOrDisposed");
		
		onInstanceReleased = arg;
		return this;
	}
	
	public PooledObjectRef<T> setOnInstanceDisposedCallback(Action1<T> arg) {
		if (arg != null && isInstanceReleasedOrDisposed)
			throw new InvalidOperationException("arg != null && isInstanceReleasedOrDisposed");
		
		onInstanceDisposed = arg;
		return this;
	}
	
	// endregion | Main APIs |
	
	// endregion | Fields and props |
	
	// region | ------------IPooled Implementation------------- |
	
	@Override
	public boolean isInstanceReleasedOrDisposed() {
		return isInstanceReleasedOrDisposed;
	}
	
	@Override
	public T getInstance() {
		_assertInstanceNotReleasedOrDisposed();
		return instance;
	}
	
	// endregion | ------------IPooled Implementation------------- |
	
	// region | ------------Release and Dispose----------- |
	
	@Override
	public void releaseInstance() {
		_assertInstanceNotReleasedOrDisposed();
		// Because the flag is set before the callback runs, a getInstance or releaseInstance call
		// from inside the callback fails the assertion.
		isInstanceReleasedOrDisposed = true;
		try {
			ActionOps.invokeNullSafe(onInstanceReleased, instance);
		} finally {
			instance = null;
			onInstanceReleased = null;
			onInstanceDisposed = null;
		}
	}
	
	@Override
	public void disposeInstance() {
		// A repeated disposal, or a disposal after release, does nothing, whereas a second release
		// throws.
		if (isInstanceReleasedOrDisposed) return;
		isInstanceReleasedOrDisposed = true;
		try {
			ActionOps.invokeNullSafe(onInstanceDisposed, instance);
		} finally {
			instance = null;
			onInstanceReleased = null;
			onInstanceDisposed = null;
		}
	}
	
	// endregion | ------------Release and Dispose----------- |
	
	// region | ----------Assertions---------- |
	
	protected final void _assertInstanceNotReleasedOrDisposed() {
		if (isInstanceReleasedOrDisposed)
			throw new AssertionFailureException("isInstanceReleasedOrDisposed");
	}
	
	// endregion | ----------Assertions---------- |
}
