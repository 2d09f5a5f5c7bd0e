/*
 * A recycler adapter that chooses a view-holder factory by an item's runtime class. Each item maps
 * to the first declared class it is assignable to, in the order getDeclaredMapKeys yields them.
 * That match is cached per concrete class, and declaring a new factory clears the cache so earlier
 * matches are recomputed against the full set.
 */
package com.misarel.mx.android.uiUtil;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.StrictHashtable;

public final class GenericRecyclerViewAdapter extends MappedRecyclerViewAdapter<Class<?>, Object, GenericRecyclerViewAdapter> {
	private final StrictHashtable<Class<?>, Class<?>> itemClassVsMapKeyCache;

	{
		this.itemClassVsMapKeyCache = new StrictHashtable<>();
	}


	public final <TItem> GenericRecyclerViewAdapter declareViewHolderCreationFuncForClass(final Class<TItem> itemClass,
	                                                                                      final GenericRecyclerViewHolder.CreationFunc<TItem> creationFunc) {
		return super.declareViewHolderCreationFuncFor(itemClass, creationFunc);
	}

	@Override
	protected Class<?> evaluateMapKeyForItem(final Object item) {
		final Class<?> itemClass = item.getClass();

		// A class with no declared match throws inside the lookup before anything is cached, so
		// every such item throws again.
		if (!this.itemClassVsMapKeyCache.containsKey(itemClass)) {
			this.itemClassVsMapKeyCache.add(itemClass, findFirstDeclaredClassMatch(itemClass));
		}

		return this.itemClassVsMapKeyCache.get(itemClass);
	}

	@Override
	protected void onViewHolderCreationFuncDeclaredFor(final Class<?> mapKey) {
		// The declared keys changed, so cached matches may be stale.
		this.itemClassVsMapKeyCache.clear();
	}

	private Class<?> findFirstDeclaredClassMatch(final Class<?> forClass) {
		for (final Class<?> declaredClass : this.getDeclaredMapKeys()) {
			// Order decides ties: if both a base class and its subclass are declared, whichever is
			// yielded first wins for subclass items.
			if (declaredClass.isAssignableFrom(forClass)) {
				return declaredClass;
			}
		}

		throw new IllegalArgumentException("No matching declared class found for '" + ClassOps.composeDisplayNameFor(forClass) + "'.");
	}
}
