/*
 * Static helpers that call dispose on an optional object or on a group of IDisposable objects.
 * disposeAllThenClear disposes the elements in iteration order before emptying the collection. If
 * one dispose call throws, the later elements are not disposed and the collection is not cleared.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.Collection;

public final class DisposalOps {
    private DisposalOps() {
    }

    public static void disposeNullable(@Nullable IDisposable subject) {
        if (subject != null)
            subject.dispose();
    }

    public static void disposeAll(Iterable<? extends IDisposable> iterable) {
        for (IDisposable disposable : iterable) {
            disposable.dispose();
        }
    }

    public static void disposeAllThenClear(Collection<? extends IDisposable> collection) {
        disposeAll(collection);
        collection.clear();
    }
}
