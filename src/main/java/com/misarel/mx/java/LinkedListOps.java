/*
 * Static helpers for java.util.LinkedList: an index bounds check, two insertion routines, and
 * moves of an element to either end. The moves remove the first equal occurrence and re-add it at
 * the front or back, returning false when the element is absent.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.NonNull;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.LinkedList;

public final class LinkedListOps {
	private LinkedListOps() { }

	public static <T> boolean isIndexInBoundsOf(LinkedList<T> _this, int index) {
		if (index >= _this.size()) {
			return false;
		} else if (index < 0) {
			return false;
		}

		return true;
	}

	@PendingTests
	public static <T> void insertBeforeIn(LinkedList<T> _this, int targetIndex, T newValue) {
		if (!LinkedListOps.isIndexInBoundsOf(_this, targetIndex)) {
			throw new ArrayIndexOutOfBoundsException();
		}

		_this.addLast(null);

		for (int n = _this.size() - 1; n >= targetIndex + 1; n--) {
			_this.set(n, _this.get(n - 1));
		}

		_this.set(targetIndex, newValue);
	}

	@PendingTests
	public static <T> void insertBeforeWhereIn(LinkedList<T> _this, T newValue, InsertBeforeWhereClause<T> clauseToSatisfy) {
		for (int n = 0; n < _this.size(); n++) {
			if (clauseToSatisfy.evaluate(_this.get(n))) {
				_this.add(n, newValue);
				return;
			}
		}

		_this.addLast(newValue);
	}

	public static <T> boolean moveElementToFront(LinkedList<T> _this, @NonNull T toMove) {
		if (toMove == null) {
			throw new NullArgumentException("targetElement");
		}

		if (!_this.remove(toMove)) {
			return false;
		}

		_this.addFirst(toMove);
		return true;
	}

	public static <T> boolean tryMoveElementToBackIn(LinkedList<T> _this, @NonNull T toMove) {
		if (toMove == null) {
			throw new NullArgumentException("targetElement");
		}

		if (!_this.remove(toMove)) {
			return false;
		}

		_this.addLast(toMove);
		return true;
	}

	public interface InsertBeforeWhereClause<T> {
		boolean evaluate(T value);
	}
}
