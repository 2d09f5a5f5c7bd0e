package com.v3d.equalcore.internal.storage.cube;

/**
 * Predicate tested against an object
 * @param <E> Type of the tested object
 */
public interface Predicate2<E>
{
	/**
	 * Test the predicate against the object.
	 *
	 * @param object Object to test
	 * @return Result of the test
	 */
	boolean test(final E object);
}
