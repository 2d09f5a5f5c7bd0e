/*
 * Stores key/value pairs in a java.util.Hashtable and adds index-based access to keys through a
 * cached ArrayList of keys. Every mutation (_put, _remove, clear) only sets a pending flag, and
 * the index getters and sortKeys rebuild the list from the Hashtable's key set before they read
 * it. The protected underscore methods override AbstractTable hooks and, with clear, are the only
 * code here that touches the Hashtable.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Hashtable;

@PendingTests
public class StrictHashtable<TKey, TValue> extends AbstractTable<TKey, TValue> {

    //region Member Variables
    private final Hashtable<TKey, TValue> internalInstance = new Hashtable<>();
    /**
     * Order follows the Hashtable's key-set iteration unless sortKeys reorders it; an index stays
     * valid only until the next mutation triggers a rebuild.
     */
    private final ArrayList<TKey> cached_keyList = new ArrayList<>();

    /**
     * Starts false, which matches the empty cached list of a new, empty table.
     */
    private boolean isCachedKeyListRefreshPending;

    //endregion


    //region Properties
    //region ReadOnly Properties
    public final boolean isEmpty() { return internalInstance.isEmpty(); }

    public final int getKeyCount() { handlePendingCachedKeyListRefresh(); return cached_keyList.size(); }
    public TKey getKeyAt(int index) { handlePendingCachedKeyListRefresh(); return cached_keyList.get(index); }
    /**
     * iKey indexes the cached key list, and the value is then looked up by the key found there.
     */
    public TValue getValueFromKeyAtIndex(int iKey) { handlePendingCachedKeyListRefresh(); return get(cached_keyList.get(iKey)); }

    /** The {@link Iterable} of keys of the internal instance of this {@link Hashtable}. */
    public final Iterable<TKey> __getKeys() { return internalInstance.keySet(); }
    /** The {@link Iterable} of values of the internal instance of this {@link Hashtable}. */
    public final Iterable<TValue> __getValues() { return internalInstance.values(); }

    public final ArrayList<KeyValuePair<TKey, TValue>> __getKeyValuePairs() {
        ArrayList<KeyValuePair<TKey, TValue>> kvps = new ArrayList<>();
        // getKeyCount runs on each pass, but the rebuild happens at most once because the first
        // call clears the flag.
        for (int i = 0; i < getKeyCount(); i++) {
            kvps.add(new KeyValuePair<TKey, TValue>(getKeyAt(i), getValueFromKeyAtIndex(i)));
        } return kvps;
    }

    public final ArrayList<AbstractMap.SimpleEntry<TKey, TValue>> composeKeyValuePairs() {
        final ArrayList<AbstractMap.SimpleEntry<TKey, TValue>> kvps = new ArrayList<>();
        for (int i = 0; i < this.getKeyCount(); i++) {
            kvps.add(new AbstractMap.SimpleEntry<>(getKeyAt(i), getValueFromKeyAtIndex(i)));
        } return kvps;
    }
    //endregion

    //endregion


    //region Constructors
    public StrictHashtable() { }


    /**
     * Each key of the given Hashtable is added with its current value to a new table.
     */
    public static <TKey, TValue> StrictHashtable<TKey, TValue> fromCopyOf(Hashtable<TKey, TValue> instance) {
        StrictHashtable<TKey, TValue> newHashtable = new StrictHashtable<>();
        for (TKey key : instance.keySet()) {
            newHashtable.add(key, instance.get(key));
        } return newHashtable;
    }
    //endregion


    public final void sortKeys(Func2<TKey, TKey, Integer> sortFunc) {
        // Refreshing first makes the sort act on the current keys; the sorted order lasts until a
        // later mutation marks the list stale and it is rebuilt in key-set order.
        handlePendingCachedKeyListRefresh();
	    CollectionOps.sort(cached_keyList, sortFunc);
    }

    @Override public void clear() {
        internalInstance.clear();
        // cached_keyList is left as it is here; the flag makes the next index read rebuild it as
        // empty.
        isCachedKeyListRefreshPending = true;
    }


    //region Protected Method
    @Override protected boolean _containsKey(TKey key) { return internalInstance.containsKey(key); }
    @Override protected TValue _get(TKey key) { return internalInstance.get(key); }

    @Override protected void _put(TKey key, TValue value) {
        internalInstance.put(key, value);
        isCachedKeyListRefreshPending = true;
    }
    @Override protected void _remove(TKey key) {
        // Checking first means that removing an absent key leaves the cached list marked valid.
        if (!containsKey(key)) { return; }
        internalInstance.remove(key);
        isCachedKeyListRefreshPending = true;
    }
    //endregion


    private void handlePendingCachedKeyListRefresh() {
        if (!isCachedKeyListRefreshPending) { return; }
        // The flag is cleared, and then the list is replaced wholesale with the current key set.
        isCachedKeyListRefreshPending = false;
        cached_keyList.clear();
        cached_keyList.addAll(internalInstance.keySet());
    }
}
