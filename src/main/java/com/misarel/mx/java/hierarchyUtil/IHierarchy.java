/*
 * Lets generic code walk any tree by asking an element for its children.
 */
package com.misarel.mx.java.hierarchyUtil;

/**
 * Parent-to-children relations between elements.
 */
public interface IHierarchy<T>
{
    boolean hasChildren(T subject);
    Iterable<T> getChildrenOf(T subject);
}
