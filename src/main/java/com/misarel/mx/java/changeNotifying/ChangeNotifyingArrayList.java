/*
 * Wraps an ArrayList and raises events after each successful add, remove or clear. The event for
 * that operation fires first, then the general changed event. A flag set around those invocations
 * makes any add, remove or clear called from inside a listener throw, so listeners never see the
 * list shift under them. Reads pass straight to the backing list.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.interfaces.IWritableCollection;

import java.util.ArrayList;
import java.util.Iterator;

public final class ChangeNotifyingArrayList<T> implements
	IChangeNotifyingReadableList<T>,
	IWritableCollection<T>
{
	// --------------
	// -- Backing fields
	// --------------

	private final ArrayList<T> elements;

	/**
	 * Fires after every add, remove or clear event, so a listener that only needs to know that
	 * something changed can subscribe here alone.
	 */
	private final ActionEvent
		onItemsChanged = new ActionEvent();

	private final ActionEvent1<T>
		onItemAddedEvent = new ActionEvent1<>(),
		onItemRemovedEvent = new ActionEvent1<>();

	private final ActionEvent
		onItemsClearedEvent = new ActionEvent();

	// --------------
	// -- Other fields
	// --------------

	private boolean isHandlingElementsModification;

	// --------------
	// -- Constructor
	// --------------

	public ChangeNotifyingArrayList() {
		this.elements = new ArrayList<>();
	}

	// --------------
	// -- Public accessor
	// --------------

	@Override
	public Iterator<T> iterator() {
		return this.elements.iterator();
	}

	@Override
	public int size() {
		return this.elements.size();
	}

	@Override
	public T get(int index) {
		return this.elements.get(index);
	}

	// --------------
	// -- Public modifiers
	// --------------

	@Override
	public boolean add(T newElement) {
		// Checked before mutating, so a re-entrant call from a listener fails without touching the
		// list.
		this._assertNotHandlingElementsModification();

		if (!this.elements.add(newElement))
			return false;

		// The finally block resets the flag even when a listener throws; without it the list would
		// reject all later changes.
		try {
			this.isHandlingElementsModification = true;
			this.onItemAddedEvent.invoke(newElement);
			this.onItemsChanged.invoke();
		} finally {
			this.isHandlingElementsModification = false;
		}

		return true;
	}

	@Override
	public boolean remove(T element) {
		this._assertNotHandlingElementsModification();

		// ArrayList.remove deletes only the first element equal to the argument; if none matches,
		// no event fires and false is returned.
		if (!this.elements.remove(element))
			return false;

		try {
			this.isHandlingElementsModification = true;
			this.onItemRemovedEvent.invoke(element);
			this.onItemsChanged.invoke();
		} finally {
			this.isHandlingElementsModification = false;
		}

		return true;
	}

	public void clear() {
		this._assertNotHandlingElementsModification();

		// Clearing an empty list raises neither the cleared nor the changed event.
		if (this.elements.isEmpty())
			return;

		// The list is emptied before notifying, so listeners see it empty and are not told which
		// items were removed.
		this.elements.clear();

		try {
			this.isHandlingElementsModification = true;
			this.onItemsClearedEvent.invoke();
			this.onItemsChanged.invoke();
		} finally {
			this.isHandlingElementsModification = false;
		}
	}

	// --------------
	// -- ChangeListeners getters
	// --------------

	@Override
	public IActionEvent getOnChangedEvent() {
		return this.onItemsChanged;
	}

	@Override
	public IActionEvent1<T> getOnItemAddedEvent() {
		return this.onItemAddedEvent;
	}

	@Override
	public IActionEvent1<T> getOnItemRemovedEvent() {
		return this.onItemRemovedEvent;
	}

	@Override
	public IActionEvent getOnItemsClearedEvent() {
		return this.onItemsClearedEvent;
	}

	// --------------
	// -- Private methods
	// --------------

	private void _assertNotHandlingElementsModification() {
		if (this.isHandlingElementsModification)
			throw new InvalidOperationException(
				"You may not modify the collection while " +
					"any of its on-change events is being invoked.");
	}
}
