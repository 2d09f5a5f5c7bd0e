/*
 * Base view holder used with GenericRecyclerViewAdapter: subclasses fill the item view in onBind,
 * and CreationFunc builds one holder for a parent group. Disposal is one-way, and subclasses
 * release resources in onDisposed.
 */
package com.misarel.mx.android.uiUtil;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.interfaces.IDisposable;

public abstract class GenericRecyclerViewHolder<T> extends RecyclerView.ViewHolder implements IDisposable {
	private boolean isDisposed;


	@SuppressWarnings("WeakerAccess")
	public GenericRecyclerViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void onBind(T item);

	@Override
	public void dispose() {
		// Repeated calls return early, so onDisposed runs at most once per holder.
		if (this.isDisposed) return;
		this.isDisposed = true;

		this.onDisposed();
	}

	protected void onDisposed() {

	}

	/**
	 * Subclasses call this before work that must not run after disposal; it throws once dispose
	 * has been called.
	 */
	protected void assertNotDisposed() {
		if (this.isDisposed) throw new InvalidPostDisposalOperationException();
	}

	public interface CreationFunc<T> {
		GenericRecyclerViewHolder<T> invoke(final ViewGroup parent);
	}
}
