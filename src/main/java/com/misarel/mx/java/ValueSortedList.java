/*
 * Keeps instances paired with int values in a LinkedList of Entry objects ordered by value,
 * placing each new entry at its position on add. Ascending and Descending are reusable views that
 * build a ConvertingListIterator over that list on each iterator call and yield the entries'
 * instances, with Descending remapping positions through modifyIndex. Each Entry holds the shared
 * entryDisposalHandler, so disposing an entry removes it from the list.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IDisposable;

import java.util.Iterator;
import java.util.LinkedList;

public class ValueSortedList<T>
{
	public final Iterable<T> Ascending;
	{
		// iterator() reads entries only when called, so entries is set by then even though this
		// initializer runs before the entries field initializer.
		class AscendingIterable implements Iterable<T>
		{
			@Override
			public Iterator<T> iterator()
			{
				return new ConvertingListIterator<Entry<T>, T>(entries)
				{
					@Override
					protected T toOutput(final Entry<T> arg)
					{
						return arg.getInstance();
					}
				};
			}
		}
		Ascending = new AscendingIterable();
	}
	public final Iterable<T> Descending;
	{
		class DescendingIterable implements Iterable<T>
		{
			@Override
			public Iterator<T> iterator()
			{
				return new ConvertingListIterator<Entry<T>, T>(entries)
				{
					@Override
					protected T toOutput(final Entry<T> arg)
					{
						return arg.getInstance();
					}
					@Override
					protected int modifyIndex(int i)
					{
						// Position i reads index ExpectedSize-1-i, so with ExpectedSize 3, i=0
						// reads the entry at index 2.
						return ExpectedSize-1-i;
					}
				};
			}
		}
		Descending = new DescendingIterable();
	}
	private final LinkedList<Entry<T>> entries = new LinkedList<Entry<T>>();
	/**
	 * Shared by every entry made in add; remove matches by equals, which Entry does not override,
	 * so only the disposed object itself is removed.
	 */
	private final Action1<Entry<T>> entryDisposalHandler = new Action1<Entry<T>>()
	{
		@Override
		public void invoke(final Entry<T> arg)
		{
			entries.remove(arg);
		}
	};
	// entries are kept ordered by descending value
	public void add(final T instance, final int value)
	{
		final Entry<T> entry = new Entry<T>(instance, value, entryDisposalHandler);
		boolean inserted = false;
		for(int i=0;i<entries.size();i++)
		{
			// The new entry goes before the first one with a strictly smaller value, so equal
			// values keep insertion order: adding 3 to [5, 3] lands after the existing 3, adding 4
			// gives [5, 4, 3].
			if(entries.get(i).value < entry.value)
			{
				LinkedListOps.insertBeforeIn(entries, i, entry);
				inserted = true;
				break;
			}
		}
		// No smaller value was found, which includes an empty list, so the entry goes last.
		if(!inserted)
		{
			entries.addLast(entry);
		}
	}
	public void clear()
	{
		// Drops entries without disposing them.
		entries.clear();
	}
	private static final class Entry<T> implements IDisposable
	{
		/**
		 * A null callback is rejected because dispose invokes it without checking.
		 */
		public Entry(final T instance, final int value, final Action1<Entry<T>> onDisposalCallback)
		{
			if(onDisposalCallback == null)
			{
				throw new NullArgumentException();
			}
			this.instance = instance;
			this.value = value;
			this.onDisposalCallback = onDisposalCallback;
		}
		public T getInstance()
		{
			// After dispose the instance has been nulled, so reads fail instead of returning null.
			if(this.isDisposed)
			{
				throw new InvalidOperationException("isDisposed");
			}
			return this.instance;
		}
		public int getValue()
		{
			if(this.isDisposed)
			{
				throw new InvalidOperationException("isDisposed");
			}
			return this.value;
		}
		@Override
		public void dispose()
		{
			if(this.isDisposed)
			{
				return;
			}
			// The flag is set before the callback runs, so a second dispose, even from inside the
			// callback, returns early; the callback reference is released afterwards.
			this.isDisposed = true;
			this.instance = null;
			this.onDisposalCallback.invoke(this);
			this.onDisposalCallback = null;
		}
		private boolean isDisposed;
		private T instance;
		private final int value;
		private Action1<Entry<T>> onDisposalCallback;
	}
}
