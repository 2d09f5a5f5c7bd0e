/*
 * A tree store in which values sit under paths of keys.
 */
package com.misarel.mx.java.hierarchyUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Values stored under paths of keys.
 */
public interface ITreeList<TKey, TValue>
{
    void traverse(ITreeListTraverser<TKey, TValue> traverser);
    void add(List<TKey> path, TValue value);

    default void add(TKey[] path, TValue value)
    {
        // Arrays.asList wraps the array without copying it, so later edits to the array show
        // through; a null array throws.
        add(Arrays.asList(path), value);
    }
}
