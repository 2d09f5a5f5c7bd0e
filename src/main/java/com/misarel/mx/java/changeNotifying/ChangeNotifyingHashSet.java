/*
 * Wraps a HashSet and reports changes through a changed event and a Boolean property that says
 * whether the set is non-empty. Each mutation ORs whether it altered the set into a pending flag.
 * broadcastPendingChanges refreshes the property and fires the changed event once if anything is
 * pending. The NonBroadcasting methods let a caller batch several edits and broadcast once, and
 * the Synchronized variants mutate under SyncLock but broadcast outside it.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.ICollectionWrapper;

import java.util.Collection;
import java.util.HashSet;

public final class ChangeNotifyingHashSet<T> extends ScopeParentableObject<ChangeNotifyingHashSet<T>> implements
	ICollectionWrapper<T>,
	IChangeNotifyingReadableHashSet<T>
{
	// --------------
	// -- Backing fields
	// --------------

	private final HashSet<T>
		wrappedInstance;

	/**
	 * Starts false to match the empty set. Its namespace is this set's display name, so it is
	 * named under its owner.
	 */
	private final ChangeNotifyingProperty<Boolean>
		containsElements = new
			ChangeNotifyingProperty<>(
				false)
				.setNamespace(this.displayName)
				.setDisplayName("ContainsElements");

	private final ActionEvent
		onElementsChangedEvent = new ActionEvent()
		.setNamespace(this.displayName)
		.setDisplayName("ElementsChanged");

	/**
	 * Public read-only aliases of the private property and event, fixed at construction.
	 */
	public final IChangeNotifyingReadableProperty<Boolean>
		ContainsElements = this.containsElements;

	public final IActionEvent
		ElementsChanged = this.onElementsChangedEvent;

	public final Object
		SyncLock = new Object();

	// --------------
	// -- Other fields
	// --------------

	private boolean areChangesPending;

	// --------------
	// -- Constructors
	// --------------

	public ChangeNotifyingHashSet() {
		this.wrappedInstance = new HashSet<>();
	}

	// --------------
	// -- ICollectionWrapper implementation: properties
	// --------------

	@Override
	public final Collection<T> getWrappedCollection() {
		return this.wrappedInstance;
	}

	@Override
	public IActionEvent getOnChangedEvent() {
		return this.onElementsChangedEvent;
	}

	@Override
	public IChangeNotifyingReadableProperty<Boolean> getContainsElementsProperty() {
		return this.containsElements;
	}

	// --------------
	// -- ICollectionWrapper implementation
	// --------------

	@Override
	public boolean contains(T element) {
		return this.wrappedInstance.contains(element);
	}

	@Override
	public boolean add(T element) {
		boolean result = this.addNonBroadcasting(element);
		// OR-ing keeps a change recorded by earlier non-broadcasting calls pending even when this
		// add changes nothing.
		this.areChangesPending |= result;
		this.broadcastPendingChanges();

		return result;
	}

	@Override
	public boolean remove(T element) {
		boolean result = this.removeNonBroadcasting(element);
		this.areChangesPending |= result;
		this.broadcastPendingChanges();

		return result;
	}

	public void clear() {
		// The size is read before clearing, because it is always 0 afterwards.
		this.areChangesPending |= this.wrappedInstance.size() > 0;
		this.clearNonBroadcasting();
		this.broadcastPendingChanges();
	}

	// --------------
	// -- Non broadcasting operations
	// --------------

	public boolean addNonBroadcasting(T element) {
		return ICollectionWrapper.super.add(element);
	}

	public boolean removeNonBroadcasting(T element) {
		return ICollectionWrapper.super.remove(element);
	}

	public void clearNonBroadcasting() {
		this.wrappedInstance.clear();
	}

	// --------------
	// -- Broadcasting
	// --------------

	public void broadcastPendingChanges() {
		// Runs on every call. ChangeNotifyingProperty.set returns early for an equal value, so the
		// property's own event fires only when emptiness flips, e.g. on the first add or the last
		// remove.
		this.containsElements.set(this.wrappedInstance.size() > 0);

		if (this.areChangesPending) {
			// The flag is cleared before invoking, so a mutation made by a listener is recorded as
			// a new pending change and not lost.
			this.areChangesPending = false;
			this.onElementsChangedEvent.invoke();
		}
	}

	// --------------
	// -- Thread-safe operations
	// --------------

	public void addSynchronized(T element) {
		// Only the mutation and the flag update hold the lock; broadcasting runs outside SyncLock,
		// so listeners never run while holding it.
		synchronized (this.SyncLock) {
			this.areChangesPending |= this.addNonBroadcasting(element);
		}

		this.broadcastPendingChanges();
	}

	public void removeSynchronized(T element) {
		synchronized (this.SyncLock) {
			this.areChangesPending |= this.removeNonBroadcasting(element);
		}

		this.broadcastPendingChanges();
	}

	// --------------
	// -- Overrides
	// --------------

	@Override
	protected void onDisposed() {
		this.containsElements.clearParent();
	}
}
