/*
 * Reads and writes List entries by index without ever going out of bounds, padding with nulls as
 * it grows the list.
 */
package com.v3d.equalcore.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Lists used as sparse arrays indexed by SIM slot.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * @return the item at the index, or null past the end of the list
     */
    @Nullable
    public static <T> T get(@NonNull List<T> list, int index) {
        // A negative index also gives null, as does an empty list.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Sets the item at the index, growing the list with nulls up to it.
     */
    public static <T> void put(@NonNull List<T> list, int index, @Nullable T item) {
        // For a list of size 1, putting at index 3 adds three nulls (size 4) before the set.
        while (list.size() <= index) {
            list.add(null);
        }
        // Replaces whatever was at the index, including a null used as padding.
        list.set(index, item);
    }
}
