package com.misarel.mx.java.instanceUtil;

import com.misarel.mx.java.IReadableProperty;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.markerAnnotations.NonNull;

/**
 * A non-null value that can be read until it is disposed. Its constructor is package-private, so
 * subclasses live only in this package.
 */
public abstract class InstanceRef<T> implements IReadableProperty<T>,
                                                IDisposable {
	
	// region - Constructor and Fields -
	
	
	/*package-private*/ InstanceRef(@NonNull T value) {
		if (value == null)
			throw new NullArgumentException();
		this.value = value;
	}
	
	
	private T value;
	private boolean isDisposed;
	
	
	// endregion - Constructor and Fields -
	
	
	// region - Props and Overrides -
	
	
	@Override
	public T get() {
		if (isDisposed)
			throw new InvalidPostDisposalOperationException();
		return value;
	}
	
	
	@Override
	public void dispose() {
		// Disposing again is a no-op, so onDisposed runs exactly once.
		if (isDisposed)
			return;
		
		isDisposed = true;
		// Clears the value before onDisposed runs. Any get from inside that hook throws.
		value = null;
		onDisposed();
	}
	
	
	// endregion - Props and Overrides -
	
	
	// region - Other members -
	
	
	abstract protected void onDisposed();
	
	
	// endregion - Other Members -
}
