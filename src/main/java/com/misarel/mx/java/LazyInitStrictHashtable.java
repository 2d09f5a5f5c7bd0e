/*
 * Lazily creates and caches one value per key, holding the values in an internal StrictHashtable.
 * The overridden _get returns a cached value or, when canInitializeFromKey allows, builds one with
 * onInitializeFromKey and stores it. _containsKey reports a key as present if it is cached or
 * could be created, without creating it. Each clear method removes entries and then hands every
 * removed value to onValueCleared. The static factory plugs a Func1 in as the creation hook.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;

@PendingTests
public abstract class LazyInitStrictHashtable<TKey, TValue>
		extends AbstractReadableTable<TKey, TValue> {

	/**
	 * Returns an anonymous subclass that forwards each creation to initializeFrom, so no named
	 * subclass is needed.
	 */
	public static <TKey, TValue> LazyInitStrictHashtable<TKey, TValue> newInstanceWithValueInitFunc(Func1<TKey, TValue> initializeFrom) {
		return new LazyInitStrictHashtable<TKey, TValue>() {
			@Override
			protected TValue onInitializeFromKey(TKey key) {
				return initializeFrom.invoke(key);
			}
		};
	}

	private final StrictHashtable<TKey, TValue> internalInstance =
			new StrictHashtable<>();

	protected abstract TValue onInitializeFromKey(TKey key);

	protected boolean canInitializeFromKey(TKey key) {
		return true;
	}

	protected void onValueCleared(TValue value) { }

	public final StrictHashtable<TKey, TValue> __getInternalInstance() {
		return this.internalInstance;
	}

	/**
	 * Forces the value for forKey to be created and cached by doing a lookup and discarding the
	 * result.
	 */
	public final void initialize(TKey forKey) {
		this.get(forKey);
	}

	public final void clear(TKey forKey) {
		if (!this.containsKey(forKey)) {
			return;
		}

		final TValue valueToClear = this.get(forKey);

		this.internalInstance.remove(forKey);

		this.onValueCleared(valueToClear);
	}

	/**
	 * Matching keys are gathered first and cleared afterwards, because removing entries during the
	 * walk would change the key count and the positions the index loop reads. The list is only
	 * allocated on the first match.
	 */
	public final void clearWhere(Func1<TKey, Boolean> predicator) {

		ArrayList<TKey> keysMatchingClause = null;
		for (int i = 0; i < this.__getInternalInstance().getKeyCount(); i++) {
			TKey currentKey = this.__getInternalInstance().getKeyAt(i);

			if (predicator.invoke(currentKey)) {
				if (keysMatchingClause == null) {
					keysMatchingClause = new ArrayList<>();
				}
				keysMatchingClause.add(currentKey);
			}
		}

		if (keysMatchingClause == null) {
			return;
		}

		for (TKey currentKey: keysMatchingClause) {
			this.clear(currentKey);
		}
	}

	public final void clearAll() {
		// The values are copied before the table is emptied, so each onValueCleared callback runs
		// after the table is already clear.
		final ArrayList<TValue> clearedValues = IterableOps.toArrayList(
				this.internalInstance.__getValues()
		);

		this.internalInstance.clear();

		for (TValue currentValue: clearedValues) {
			this.onValueCleared(currentValue);
		}
	}

	/**
	 * A key that is not cached but can be created counts as contained, and checking it creates
	 * nothing.
	 */
	@Override
	protected final boolean _containsKey(TKey key) {

		if (this.internalInstance.containsKey(key)) {
			return true;
		}

		if (this.canInitializeFromKey(key)) {
			return true;
		}

		return false;
	}

	@Override
	protected final TValue _get(TKey key) {
		if (this.internalInstance.containsKey(key)) {
			return this.internalInstance.get(key);
		}

		// A key that is neither cached nor creatable gets an exception rather than null. Once a
		// value is created it is stored, so later lookups for that key skip onInitializeFromKey.
		if (!this.canInitializeFromKey(key)) {
			throw new IllegalArgumentException("!canInitializeFromKey(key)");
		}

		TValue valueForKey = this.onInitializeFromKey(key);
		this.internalInstance.put(key, valueForKey);

		return valueForKey;
	}
}
