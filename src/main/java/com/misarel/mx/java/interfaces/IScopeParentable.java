/*
 * Declares the parent-linking calls: set once, replace, or detach.
 */
package com.misarel.mx.java.interfaces;

/**
 * Something whose lifetime can be tied to a parent scope.
 */
public interface IScopeParentable
{
    void setParent(IScopeHolder parent);
    void overwriteParent(IScopeHolder newParent);
    void clearParent();
}
