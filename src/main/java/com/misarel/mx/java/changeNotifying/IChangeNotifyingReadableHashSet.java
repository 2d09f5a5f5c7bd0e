/*
 * A read-only view of a change-notifying set. It exposes a Boolean property telling whether
 * elements are present, and containsElements reads that property's current value.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.interfaces.IterableExtensions;

public interface IChangeNotifyingReadableHashSet<T> extends
	Iterable<T>,
	IterableExtensions<T>,
	IChangeNotifying
{
	IChangeNotifyingReadableProperty<Boolean> getContainsElementsProperty();

	default boolean containsElements() {
		return this.getContainsElementsProperty().get();
	}
}
