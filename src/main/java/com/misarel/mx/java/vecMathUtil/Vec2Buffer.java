/*
 * Bounded FIFO of Immutable 2D vectors: enqueue appends at the tail and drops the oldest entries
 * until the size fits maxCapacity, and iteration runs oldest to newest.
 */
package com.misarel.mx.java.vecMathUtil;

import java.util.Iterator;
import java.util.LinkedList;

public final class Vec2Buffer implements Iterable<Vec2.Immutable>
{
	private final int maxCapacity;
	private final LinkedList<Vec2.Immutable> elements;

	private Vec2Buffer(int maxCapacity)
	{
		if (maxCapacity < 1) throw new IllegalArgumentException("maxCapacity < 1");

		this.maxCapacity = maxCapacity;
		elements = new LinkedList<> ();
	}

	public static Vec2Buffer newWithMaxCapacityOf(int value)
	{
		return new Vec2Buffer(value);
	}

	@Override
	public Iterator<Vec2.Immutable> iterator()
	{
		return elements.iterator();
	}

	public int countElements()
	{
		return elements.size();
	}

	public boolean isEmpty()
	{
		return countElements() == 0;
	}

	public void enqueue(Vec2.Immutable value)
	{
		elements.addLast(value);

		// Example: capacity 3 holding a, b, c; enqueuing d leaves b, c, d.
		while (elements.size() > maxCapacity)
			elements.removeFirst();
	}

	public void clear()
	{
		elements.clear();
	}
}
