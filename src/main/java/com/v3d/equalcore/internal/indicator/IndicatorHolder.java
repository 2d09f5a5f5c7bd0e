/*
 * Base for classes that gather the indicator sources of one element type; subclasses add sources
 * through addItem and read them back in the order they were added.
 */
package com.v3d.equalcore.internal.indicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the sources of several indicators read from the same element.
 *
 * @param <ITEM> a source
 * @param <T> the element
 */
public abstract class IndicatorHolder<ITEM, T> {

    private final List<ITEM> items = new ArrayList<>();

    /**
     * A missing (null) source is left out.
     */
    protected void addItem(@Nullable ITEM item) {
        if (item != null) {
            items.add(item);
        }
    }

    @NonNull
    protected List<ITEM> getItems() {
        // Returns the live list rather than a copy, so subclasses see the held sources and can
        // change them.
        return items;
    }
}
