package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.ArrayList;

/**
 * Provides an interface for a type of collection that can be used as an associative array, storing a list of values per key
 * @param <TKey>    The type of key to use
 * @param <TValue>  The type of value to store
 */
public interface IHashListTable<TKey, TValue>
{
    /**
     * Gets an ArrayList&lt;TKey&gt; containing all of the keys that have values associated with them
     * @return  The list of keys
     */
    default ArrayList<TKey> getAllKeys()
    {
        ArrayList<TKey> keys = new ArrayList<>();
        // getKeyCount is read again on every pass. The keys are copied into a new list, so later
        // changes to the table don't show in it.
        for(int i = 0; i < getKeyCount(); ++i)
            keys.add(getKeyAtIndex(i));
        return keys;
    }

    /**
     * Gets an ArrayList&lt;TValue&gt; containing all of the values that are currently stored
     * @param key   The key for which to retrieve values
     * @return      An ArrayList&lt;TValue&gt; of the values that are currently stored
     */
    default ArrayList<TValue> getValuesForKey(@Nullable TKey key)
    {
        // The count is taken once before copying. The result is a separate snapshot of this key's
        // list at the time of the call.
        int count = getSize(key);
        ArrayList<TValue> values = new ArrayList<>();
        for(int i = 0; i < count; ++i)
            values.add(getValue(key, i));
        return values;
    }

    /**
     * Determines if any values are stored for the associated key at the time of calling
     * @param key   The key to test
     * @return      true if values are stored for the specified key; otherwise false
     */
    default boolean containsValuesForKey(@Nullable TKey key)
    {
        // This is true exactly when getSize(key) was positive. The whole list is still built to
        // find that out.
        return !getValuesForKey(key).isEmpty();
    }

    /**
     * Gets the size of the list at the specified index
     * @param iKey  The key to retrieve the size of
     * @return      The size of the list at the specified index
     */
    default int getSizeForKeyAtIndex(int iKey)
    {
        return getSize(getKeyAtIndex(iKey));
    }

    /**
     * Returns an IElementPtr to the value at the specified key and index
     * @param key       The key at which the value is stored
     * @param index     The index from the beginning of the list
     * @return          An IElementPtr to the value
     */
    default IElementPtr<TValue> getValuePtr(TKey key, int index)
    {
        // The pointer captures the key and index, not the value. After an insert or removal
        // earlier in that key's list, it refers to whatever then sits at that index, or past the
        // end.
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
        ArrayList<TValue> values = new ArrayList<>();
        for(int iValueTable = 0; iValueTable < getKeyCount(); ++iValueTable)
        {
            final TKey key = getKeyAtIndex(iValueTable);
            for(int i = 0; i < getSize(key); ++i)
                values.add(getValue(key, i));
        }
        return values;
    }

    /**
     * Gets an ArrayList&lt;IElementPtr&lt;TValue&gt;&gt; of all value pointers in this table
     * @return  The ArrayList
     */
    default ArrayList<IElementPtr<TValue>> getAllValuePtrs()
    {
        // Pointers are positional. If you remove through them in list order, later ones shift:
        // with pointers to indexes 0, 1 and 2, removing via the first moves the old index 1 value
        // to 0. The second pointer then removes the old index 2 value.
        ArrayList<IElementPtr<TValue>> values = new ArrayList<>();
        for(int iValueTable = 0; iValueTable < getKeyCount(); ++iValueTable)
        {
            final TKey key = getKeyAtIndex(iValueTable);
            for(int i = 0; i < getSize(key); ++i)
                values.add(getValuePtr(key, i));
        }
        return values;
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

        // getSize is read on every pass. A null Boolean from the predicate throws when it is
        // unboxed.
        for(int i = 0; i < getSize(key); ++i)
        {
            final TValue value = getValue(key, i);
            if (predicate.invoke(value))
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

        // The pointer is built at the matching index, so it has the same positional limits as
        // getValuePtr.
        for(int i = 0; i < getSize(key); ++i)
            if (predicate.invoke(getValue(key, i)))
                return getValuePtr(key, i);
        return null;
    }

    /**
     * Finds all value pointers matching the specified predicate
     * @param predicate     A Func&lt;TValue, Boolean&gt; that returns true if a match is found, otherwise false;
     * @return              An ArrayList&lt;IElementPtr&lt;TValue&gt;&gt; to the values found that matched
     */
    default ArrayList<IElementPtr<TValue>> findAllValuePtrs(Func1<TValue, Boolean> predicate)
    {
        // Keys are visited in index order and values in list order. The predicate is only called
        // when at least one value exists.
        ArrayList<IElementPtr<TValue>> allValuePtrs = new ArrayList<>();
        for(int i1 = 0; i1 < getKeyCount(); ++i1)
        {
            final TKey key = getKeyAtIndex(i1);
            for(int i2 = 0; i2 < getSize(key); ++i2)
                if (predicate.invoke(getValue(key, i2)))
                    allValuePtrs.add(getValuePtr(key, i2));
        }
        return allValuePtrs;
    }

    /**
     * Removes and returns the value for the specified key at the specified index
     * @param key   The key for which the value is stored
     * @param index The index of the value to remove and return
     * @return      The value at the specified index
     */
    default TValue takeValueAtIndex(@Nullable TKey key, int index)
    {
        // The value is read before removal, so the returned value is the one that was removed.
        final TValue value = getValue(key, index);
        removeValueAtIndex(key, index);
        return value;
    }

    /**
     * Removes the element at the front of the list and returns it
     * @param key   The key for which to take the front value
     * @return      The value at the front of the list at the time of invocation
     */
    default TValue takeValueFromFront(@Nullable TKey key)
    {
        return takeValueAtIndex(key, 0);
    }

    /**
     * Removes the element at the rear of the list and returns it
     * @param key   The key for which to take the rear value
     * @return      The value at the rear of the list at the time of invocation
     */
    default TValue takeValueFromRear(@Nullable TKey key)
    {
        // The rear index is size minus one: a list of 3 gives index 2. An empty list passes -1 on
        // to getValue.
        return takeValueAtIndex(key, getSize(key) - 1);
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
