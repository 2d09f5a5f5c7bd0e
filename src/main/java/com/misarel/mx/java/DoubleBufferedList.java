/*
 * Keeps two ArrayLists: items are added to and removed from the back buffer while readers iterate
 * the front buffer. swapBuffers exchanges the two references without copying, so the old front
 * list, with its contents, becomes the back buffer. swapBuffersAndClearBackBuffer empties it
 * afterwards.
 */
package com.misarel.mx.java;

import java.util.ArrayList;

public final class DoubleBufferedList<T> {
    private ArrayList<T> frontBuffer;
    private ArrayList<T> backBuffer;

    public DoubleBufferedList() {
        this.frontBuffer = new ArrayList<>();
        this.backBuffer = new ArrayList<>();
    }

    /**
     * Returns the live front list, not a snapshot. After a swap, later calls return the other
     * list, but a reference obtained earlier still points to the old one.
     */
    public Iterable<T> readFrontBuffer() {
        return frontBuffer;
    }

    public void addToBackBuffer(T item) {
        backBuffer.add(item);
    }

    public void removeFromBackBuffer(T item) {
        backBuffer.remove(item);
    }

    public void clearFrontBuffer() {
        frontBuffer.clear();
    }

    public void clearBackBuffer() {
        backBuffer.clear();
    }

    public void swapBuffers() {
        final ArrayList<T> tmp = frontBuffer;
        frontBuffer = backBuffer;
        backBuffer = tmp;
    }

    public void swapBuffersAndClearBackBuffer() {
        swapBuffers();
        clearBackBuffer();
    }
}
