package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action;

import java.util.LinkedList;

/**
 * Reads reflect the set as of the last pushChanges. Edits are queued as actions and replayed in
 * queue order.
 */
public final class BufferedSet<T> {
    private final StrictHashSet<T> elements = new StrictHashSet<>();
    private final LinkedList<Action> pendingChanges = new LinkedList<>();

    public boolean containsCached(T item) { return elements.contains(item); }
    public int getCachedSize() { return elements.size(); }
    public Iterable<T> getCachedElements() { return elements; }

    /** Adds an addition of the specified item at the end of the pending actions sequence. */
    public void addDeferred(final T item) {
        pendingChanges.addLast(new Action() {
            @Override public void invoke() { elements.add(item); }
        });
    }

    /** Adds a removal of the specified item at the end of the pending actions sequence. */
    public void removeDeferred(final T item) {
        pendingChanges.addLast(new Action() {
            @Override public void invoke() { elements.remove(item); }
        });
    }

    /** Adds an action for clearing elements to the pending queue. */
    public void clearDeferred() {
        pendingChanges.addLast(new Action() {
            @Override public void invoke() { elements.clear(); }
        });
    }

    /** Executes and removes pending changes from the list of actions. */
    public void pushChanges() {
        // Order matters here. Add then remove of one item leaves it absent, while remove then add
        // leaves it present.
        for (Action a : pendingChanges) { a.invoke(); }
        pendingChanges.clear();
    }

    public void clearAndPushChanges() {
        // The clear is queued after any pending changes, so it runs last: the set ends empty and
        // the queue drained.
        clearDeferred();
        pushChanges();
    }
}
