package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.UnexpectedDeclarationException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class represents a collection-change judgment made by a consumer part.
 * The main scope of this data is to reflect expected changes to a target collection.
 *
 * @param <T> Type of items that the eventual collection is expected to contain.
 */
public final class CollectionChange<T> {
    public final CollectionChangeType Type;

    public final int ItemCount;

    private final ArrayList<T> items;

    /**
     * Items exposes the same list as items, typed only as Iterable.
     */
    public final Iterable<T> Items;

    public T getItemAt(int index) { return this.items.get(index); }

    public boolean containsItem(T arg) { return items.contains(arg); }

    private CollectionChange(CollectionChangeType type, ArrayList<T> items) {
        this.Type = type;

        // ItemCount is fixed at construction.
        this.ItemCount = items.size();

        this.Items = items;

        this.items = items;
    }

    public static <T> CollectionChange<T> newAdditionOf(final T firstItem, final T... additionalItems) {
        // The signature requires at least one item. The rest follow in argument order.
        return new CollectionChange<>(CollectionChangeType.ADDITION, IterableOps.paramsToArrayList(firstItem, additionalItems));
    }

    public static <T> CollectionChange<T> newRemovalOf(final T firstItem, final T... additionalItems) {
        return new CollectionChange<>(CollectionChangeType.REMOVAL, IterableOps.paramsToArrayList(firstItem, additionalItems));
    }

    public static <T> CollectionChange<T> newAdditionOf(final Iterable<T> items) {
        return new CollectionChange<>(CollectionChangeType.ADDITION, IterableOps.toArrayList(items));
    }

    public static <T> CollectionChange<T> newRemovalOf(final Iterable<T> items) {
        return new CollectionChange<>(CollectionChangeType.REMOVAL, IterableOps.toArrayList(items));
    }

    /**
     * Applies the change represented by an instance of this class to the specified target collection.<br/><br/>
     *
     * @param collection Collection to apply the change to.
     * @modifies target collection.
     */
    public void applyTo(Collection<T> collection) {
        switch (this.Type) {
            case ADDITION:
                // Adds item by item in stored order. A set target ignores items it already holds.
                for (T i : this.items) { collection.add(i); }
                break;
            case REMOVAL:
                // Collection.remove drops one occurrence per call, so an item listed twice removes
                // two occurrences.
                for (T i : this.items) { collection.remove(i); }
                break;
            default:
                // Reached only by a CollectionChangeType constant with no case above.
                throw new UnexpectedDeclarationException();
        }
    }

    @Override public String toString() {
        return "CollectionChange{" +
                "Type=" + Type +
                ", items=" + items +
                '}';
    }
}
