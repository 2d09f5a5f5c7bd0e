/*
 * A list whose readers see a committed front buffer while edits go to a separate back buffer.
 * commitChanges copies the back buffer into the front one, and dropChanges resets the back buffer
 * to the committed contents.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.interfaces.IBufferedCollection;
import com.misarel.mx.java.interfaces.IReadableList;

import java.util.ArrayList;
import java.util.Iterator;

public final class BufferedList<T> implements IReadableList<T>, IBufferedCollection<T> {
    private final ArrayList<T> frontBuffer = new ArrayList<>();
    private final ArrayList<T> backBuffer = new ArrayList<>();

    public T get(int index) { return frontBuffer.get(index); }
    public int size() { return frontBuffer.size(); }
    public Iterator<T> iterator() { return frontBuffer.iterator(); }

    public void addDeferred(T item) { backBuffer.add(item); }
    /**
     * Removes only the first equal item, and only from the pending contents.
     */
    public void removeDeferred(T item) { backBuffer.remove(item); }
    public void clearDeferred() { backBuffer.clear(); }

    public void dropChanges() {
        backBuffer.clear();
        backBuffer.addAll(frontBuffer);
    }
    public void commitChanges() {
        frontBuffer.clear();
        frontBuffer.addAll(backBuffer);
    }
}
