/*
 * Builds a Hashtable from an array, keyed by each element's getId or asInt. Elements that share a
 * key overwrite earlier ones, so the last one in array order wins. A null element throws when its
 * key is read.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.interfaces.IAssignableAsInt;
import com.misarel.mx.java.interfaces.IHasId;

import java.util.Hashtable;

public final class HashtableOps {
    public static <T extends IHasId> Hashtable<Integer, T> newIdLookupTable(final T[] values) {
        final Hashtable<Integer, T> output = new Hashtable<>();

        for (T value : values)
            output.put(value.getId(), value);

        return output;
    }

    public static <T extends IAssignableAsInt> Hashtable<Integer, T> newIntLookupTable(final T[] values) {
        final Hashtable<Integer, T> output = new Hashtable<>();

        for (T value : values)
            output.put(value.asInt(), value);

        return output;
    }

    private HashtableOps() {
    }
}
