package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.ArrayList;

/**
 * Provides a readable interface for a type of collection that can be used as an associative array, storing a list of values per key
 * @param <TKey>    The type of key to use
 * @param <TValue>  The type of value to store
 */
public interface IReadableHashListTable<TKey, TValue>
{
    /**
     * Gets an ArrayList&lt;TKey&gt; containing all of the keys that have values associated with them
     * @return  The list of keys
     */
    default ArrayList<TKey> getAllKeys()
    {
        // The key count is read again each iteration. The result is a new list, independent of
        // later changes to the table.
        final ArrayList<TKey> allKeys = new ArrayList<>();
        for(int i = 0; i < this.getKeyCount(); i++)
            allKeys.add(this.getKeyAtIndex(i));
        return allKeys;
    }

    /**
     * Gets the size of the list at the specified index
     * @param iKey  The key to retrieve the size of
     * @return      The size of the list at the specified index
     */
    default int getSizeForKeyAtIndex(int iKey)
    {
        // This maps a key index to its key, then asks for that key's list size.
        return this.getSize(this.getKeyAtIndex(iKey));
    }

    /**
     * Returns an IElementPtr to the value at the specified key and index
     * @param key       The key at which the value is stored
     * @param index     The index from the beginning of the list
     * @return          An IElementPtr to the value
     */
    default IElementPtr<TValue> getValuePtr(TKey key, int index)
    {
        // The pointer stores the key and index, not the value. If an earlier element in that key's
        // list is removed or added, it then refers to a different value, or to none.
        return new IElementPtr<TValue>()
        {
            @Override
            public TValue getElement()
            {
                return getValue(key, index);
            }

            @Override
            public void removeElement()
            {
                removeValueAtIndex(key, index);
            }
        };
    }

    /**
     * Gets an ArrayList&lt;TValue&gt; of all values in this table
     * @return  The ArrayList
     */
    default ArrayList<TValue> getAllValues()
    {
        // This flattens all lists into one, in key index order and then list order.
        final ArrayList<TValue> allValues = new ArrayList<>();
        for(int iValueTable = 0; iValueTable < this.getKeyCount(); iValueTable++)
        {
            final TKey key = this.getKeyAtIndex(iValueTable);
            for(int i = 0; i < this.getSize(key); i++)
                allValues.add(this.getValue(key, i));
        }
        return allValues;
    }

    /**
     * Gets an ArrayList&lt;IElementPtr&lt;TValue&gt;&gt; of all value pointers in this table
     * @return  The ArrayList
     */
    default ArrayList<IElementPtr<TValue>> getAllValuePtrs()
    {
        // Pointers are positional, so removing through several of them in order shifts the ones
        // after. For example, pointers at 0 and 1: removing via 0 moves the old index 1 value to
        // 0, and the second pointer then misses it.
        final ArrayList<IElementPtr<TValue>> allValueElementPtrs = new ArrayList<>();
        for(int iValueTable = 0; iValueTable < this.getKeyCount(); iValueTable++)
        {
            final TKey key = this.getKeyAtIndex(iValueTable);
            for(int i = 0; i < this.getSize(key); i++)
                allValueElementPtrs.add(this.getValuePtr(key, i));
        }
        return allValueElementPtrs;
    }

    /**
     * Finds the first value in the values for the specified key that matches the specified predicate
     * @param key           The key for which to test values
     * @param predicate     A func returning true if the match is found; otherwise false
     * @return              A nullable TValue that represents the value found with the predicate; if nothing found, returns null.
     */
    @Nullable
    default TValue tryFindValue(@Nullable TKey key, Func1<TValue, Boolean> predicate)
    {
        if (predicate == null)
            throw new NullArgumentException("predicate");

        // getSize is re-evaluated on each pass. A null Boolean from the predicate throws on
        // unboxing.
        for(int i = 0; i < this.getSize(key); i++)
        {
            final TValue value = this.getValue(key, i);
            if (predicate.invoke(value) == true)
                return value;
        }
        return null;
    }

    /**
     * Finds the first value pointer in the values for the specified key that matches the specified predicate
     * @param key           The key for which to test the values
     * @param predicate     A func returning true if the match is found; otherwise false
     * @return              An IElementPtr&lt;TValue&gt; pointing to the value found; if nothing is found, returns null
     */
    @Nullable
    default IElementPtr<TValue> tryFindValuePtr(@Nullable TKey key, Func1<TValue, Boolean> predicate)
    {
        if (predicate == null)
            throw new NullArgumentException("predicate");

        // The pointer is made at the index that matched and has the same positional limits as
        // getValuePtr.
        for(int i = 0; i < this.getSize(key); i++)
            if (predicate.invoke(this.getValue(key, i)))
                return this.getValuePtr(key, i);
        return null;
    }

    /**
     * Finds all value pointers matching the specified predicate
     * @param predicate     A Func&lt;TValue, Boolean&gt; that returns true if a match is found, otherwise false;
     * @return              An ArrayList&lt;IElementPtr&lt;TValue&gt;&gt; to the values found that matched
     */
    default ArrayList<IElementPtr<TValue>> findAllValuePtrs(Func1<TValue, Boolean> predicate)
    {
        // The predicate is only invoked if some key holds a value, so an empty table returns an
        // empty list whatever the predicate is.
        final ArrayList<IElementPtr<TValue>> allValuePtrs = new ArrayList<>();
        for(int i1 = 0; i1 < this.getKeyCount(); ++i1)
        {
            final TKey key = this.getKeyAtIndex(i1);
            for(int i2 = 0; i2 < this.getSize(key); ++i2)
                if (predicate.invoke(this.getValue(key, i2)))
                    allValuePtrs.add(this.getValuePtr(key, i2));
        }
        return allValuePtrs;
    }

    /**
     * Adds the specified value to the front of the list at the specified key
     * @param key       The key to add the value to
     * @param value     The value to add
     */
    void addValueToFront(@Nullable TKey key, @Nullable TValue value);

    /**
     * Adds the specified value to the rear of the list at the specified key
     * @param key       The key to add the value to
     * @param value     The value to add
     */
    void addValueToRear(@Nullable TKey key, @Nullable TValue value);

    /**
     * Gets the TKey at the index at the time of calling that represents the index of the entries of the hashtable
     * @param keyIndex  The index of the key entry
     * @return          The key located at the specified index at the time of calling
     */
    TKey getKeyAtIndex(int keyIndex);

    /**
     * Gets the number of keys that currently have values associated with them
     * @return  The number of keys that currently have values associated with them
     */
    int getKeyCount();

    /**
     * Gets the size of the list at the specified key
     * @param key   The key to retrieve the size of
     * @return      The size of the list at the specified key
     */
    int getSize(@Nullable TKey key);

    /**
     * Gets the value associated with the specified key at the specified index
     * @param key    The key for which to retrieve the value
     * @param index  The index of the value from the start of the list
     * @return       The value retrieved from the specified list and index
     */
    TValue getValue(@Nullable TKey key, int index);

    /**
     * Removes an individual value in the hash table's associated value list
     * @param key   The key to remove the value from
     * @param index The index of the value from the start of the value list
     */
    void removeValueAtIndex(@Nullable TKey key, int index);
}
