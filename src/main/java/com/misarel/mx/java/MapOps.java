/*
 * Static map lookups that tell absent keys from null-mapped ones via containsKey, pick an
 * arbitrary entry, or expose a map as an Indexer.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.KeyNotFoundException;
import com.misarel.mx.java.interfaces.Indexer;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.Map;

public final class MapOps {
	private MapOps() {}
	
	public static <TKey, TValue> Indexer<TKey, TValue> toIndexer(final Map<TKey, TValue> subject) {
		return new Indexer<>() {
			@Override
			public TValue get(TKey key) {
				// Reads through to subject on each call, so later changes to the map are visible.
				return subject.get(key);
			}
		};
	}

	/**
	 * @exception KeyNotFoundException if {@code src} does not contain {@code key}.
	 */
	public static <T, U> U getNonNullFrom(Map<T, U> src, T key) {
		// A key mapped to null passes this check and still returns null.
		if(!src.containsKey(key)) throw new KeyNotFoundException();
		return src.get(key);
	}
	public static @Nullable <T, U> U getNullableFrom(Map<T, U> src, T key) {
		return src.containsKey(key) ? src.get(key) : null;
	}
	public static @Nullable <T, U> T getAnyKeyFrom(Map<T, U> subject) {
		var keyIter = subject.keySet().iterator();
		// Returns the first key in the map's iteration order, or null when empty.
		return keyIter.hasNext() ? keyIter.next() : null;
	}
	public static @Nullable <T, U> U getAnyValueFrom(Map<T, U> subject) {
		return subject.isEmpty() ? null : subject.get(getAnyKeyFrom(subject));
	}
}
