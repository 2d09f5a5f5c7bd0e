/*
 * Static helpers over java.util.List and IReadableList: read-only views, swaps, first and last
 * access and removal, trimming to a length, bounds checks and index searches. The first and last
 * accessors throw CountInArgumentOutOfBoundsException on an empty list instead of returning null.
 * The index searches return a boxed Integer, with null meaning no match. The trim methods pass a
 * removal callback to CollectionOps.trimToLength, and that callback decides which end loses
 * elements.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.CountInArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IReadableList;
import com.misarel.mx.java.markerAnnotations.NonNull;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ListOps {
	private ListOps() { }

	/**
	 * The view reads through to forWrapping, so later changes to that list show through. The
	 * iterator comes from Collections.unmodifiableList, so its remove throws
	 * UnsupportedOperationException.
	 */
	public static <T> IReadableList<T> asReadonly(final List<T> forWrapping) {
		return new IReadableList<T>() {
			@Override
			public int size() {
				return forWrapping.size();
			}

			@Override
			public T get(int index) {
				return forWrapping.get(index);
			}

			@Override
			public Iterator<T> iterator() {
				return Collections.unmodifiableList(forWrapping).iterator();
			}
		};
	}

	/**
	 * Copies into a new ArrayList first, so the view no longer tracks changes to the source.
	 */
	public static <T> IReadableList<T> asReadonlyCopy(final List<T> forWrapping) {
		return ListOps.asReadonly(new ArrayList<T>(forWrapping));
	}

	public static <T> IReadableList<T> newEmptyReadonly() {
		return ListOps.asReadonly(new ArrayList<T>());
	}

	@PendingTests
	public static <T> void swapAtIndicesIn(List<T> _this, int index1, int index2) {
		if (_this.size() <= index1)
			throw new ArgumentOutOfBoundsException("index1");

		if (_this.size() <= index2)
			throw new ArgumentOutOfBoundsException("index2");

		T storedValue = _this.get(index1);
		_this.set(index1, _this.get(index2));
		_this.set(index2, storedValue);
	}

	public static <T> T getFirstFrom(List<T> _this) {
		if (_this.isEmpty())
			throw new CountInArgumentOutOfBoundsException("List is empty.");

		return _this.get(0);
	}

	public static <T> T getLastFrom(List<T> _this) {
		if (_this.isEmpty())
			throw new CountInArgumentOutOfBoundsException("List is empty.");

		return _this.get(_this.size() - 1);
	}

	public static <T> T removeFirstFrom(List<T> _this) {
		if (_this.isEmpty())
			throw new CountInArgumentOutOfBoundsException("List is empty.");

		return _this.remove(0);
	}

	public static <T> T removeLastFrom(List<T>  _this) {
		if (_this.isEmpty())
			throw new CountInArgumentOutOfBoundsException("List is empty.");

		return _this.remove(_this.size() - 1);
	}

	public static <T> boolean isEmpty(IReadableList<T> _this) {
		// An IReadableList that reports a negative size triggers FailsafeException, where it would
		// otherwise be treated as non-empty.
		if (_this.size() < 0) {
			throw new FailsafeException();
		}

		return _this.size() == 0;
	}

	public static <T> T getFirstFrom(IReadableList<T> _this) {
		if (ListOps.isEmpty(_this))
			throw new CountInArgumentOutOfBoundsException("List is empty.");

		return _this.get(0);
	}

	public static <T> T getLastFrom(IReadableList<T> _this) {
		if (ListOps.isEmpty(_this))
			throw new CountInArgumentOutOfBoundsException("List is empty.");

		return _this.get(_this.size() - 1);
	}

	/**
	 * Supplies removeFirstFrom as the removal step that CollectionOps.trimToLength calls, so any
	 * elements dropped come from the start of the list.
	 */
	public static <T> void trimFromStartToLength(List<T> _this, int maxLength) {
		CollectionOps.trimToLength(_this, maxLength, new Action1<List<T>>() {
			@Override public void invoke(List<T> arg) {
				ListOps.removeFirstFrom(arg);
			}
		});
	}

	/**
	 * Same as trimFromStartToLength, except the removal step is removeLastFrom, so dropped
	 * elements come from the end.
	 */
	public static <T> void trimFromEndToLength(List<T> _this, int maxLength) {
		CollectionOps.trimToLength(_this, maxLength, new Action1<List<T>>() {
			@Override public void invoke(List<T> arg) {
				ListOps.removeLastFrom(arg);
			}
		});
	}

	@PendingTests
	public static <T> boolean isIndexInBoundsOf(List<T> _this, int index) {
		if (index < 0)
			return false; //if index is negative, it's not valid

		if (index >= _this.size())
			return false;

		return true;
	}

	@Nullable
	@PendingTests
	public static <T> Integer getFirstIndex(List<T> _this, Func1<T, Boolean>predicate) {
		if (predicate == null)
			throw new NullArgumentException("predicate");

		for (int n = 0; n < _this.size(); n++) {
			if (predicate.invoke(_this.get(n)))
				return n;
		}

		return null;
	}

	@Nullable
	public static <T> Integer firstIndexOf(@NonNull T targetValue, List<T> _this) {
		if (targetValue == null) {
			throw new NullArgumentException("target");
		}

		for (int i = 0; i < _this.size(); i++) {
			if (ObjectOps.genericEquals(_this.get(i), targetValue)) {
				return i;
			}
		}
		return null;
	}

	@Nullable
	public static <T> Integer firstIndexOf(@NonNull T targetValue, IReadableList<T> _this) {
		if (targetValue == null) {
			throw new NullArgumentException("target");
		}

		for (int i = 0; i < _this.size(); i++) {
			if (ObjectOps.genericEquals(_this.get(i), targetValue)) {
				return i;
			}
		}
		return null;
	}
}
