/*
 * Gives a scope's owner control over its lifetime: the parent link decides when it ends together
 * with another scope, and destroySafe ends it directly.
 */
package com.misarel.mx.java.interfaces;

/**
 * A scope whose owner can attach it to a parent scope, detach it, or destroy it.
 */
public interface IOwnableScope extends IScope
{
    /** Attaches to a parent; fails when a parent is already set. */
    void setParent(IScopeHolder newParent);
    /** Attaches to a parent, replacing any earlier one. */
    void overwriteParent(IScopeHolder newParent);
    /**
     * Detaches from the parent, so the parent's destruction no longer ends this scope.
     */
    void clearParent();
    /** Destroys the scope; does nothing when destruction has already begun. */
    void destroySafe();
}
