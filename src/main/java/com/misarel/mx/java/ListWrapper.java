/*
 * Exposes a List through IList and becomes unusable once disposed: every list operation checks the
 * disposed flag first and throws InvalidPostDisposalOperationException after disposal. The wrapper
 * either creates and owns its own ArrayList or borrows a list from the caller, and dispose handles
 * those two cases differently.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.interfaces.IList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ListWrapper<T>
		implements IList<T>, IDisposable
{
	private List<T> wrappedInstance;
	/**
	 * True only for the no-argument constructor's own list. It decides whether dispose empties the
	 * list or only drops the reference to it.
	 */
	private final boolean isOwnerOfWrappedInstance;

	public ListWrapper(List<T> forWrapping) {

		if (forWrapping == null) {
			throw new NullArgumentException("wrappedInstance");
		}

		this.isOwnerOfWrappedInstance = false;
		this.wrappedInstance = forWrapping;
	}

	public ListWrapper() {
		this.isOwnerOfWrappedInstance = true;
		this.wrappedInstance = new ArrayList<>();
	}

	@Override
	public T get(int index) {
		this._assertNotDisposed();

		return this.wrappedInstance.get(index);
	}

	@Override
	public int size() {
		this._assertNotDisposed();

		return this.wrappedInstance.size();
	}

	@Override
	public Iterator<T> iterator() {
		this._assertNotDisposed();

		return this.wrappedInstance.iterator();
	}

	@Override
	public boolean contains(T item) {
		this._assertNotDisposed();

		return this.wrappedInstance.contains(item);
	}

	@Override
	public boolean add(T item) {
		this._assertNotDisposed();

		return this.wrappedInstance.add(item);
	}

	@Override
	public void addAll(Iterable<? extends T> items) {
		// Items go straight into the wrapped list, so the disposal check runs once for the whole
		// batch.
		this._assertNotDisposed();

		for (T currentItem: items) {
			this.wrappedInstance.add(currentItem);
		}
	}

	@Override
	public boolean remove(T item) {
		this._assertNotDisposed();

		return this.wrappedInstance.remove(item);
	}

	@Override
	public void clear() {
		this._assertNotDisposed();

		this.wrappedInstance.clear();
	}

	private boolean isDisposed;

	@Override
	public void dispose() {
		// Repeated calls return early, so disposal runs once.
		if (this.isDisposed) {
			return;
		}
		this.isDisposed = true;

		// An owned list is emptied. A borrowed list keeps its contents for the caller, and only
		// the wrapper's reference to it is released.
		if (this.isOwnerOfWrappedInstance) {
			this.wrappedInstance.clear();
		} else {
			this.wrappedInstance = null;
		}
	}

	private void _assertNotDisposed() {
		if (this.isDisposed) {
			throw new InvalidPostDisposalOperationException("isDisposed");
		}
	}
}
