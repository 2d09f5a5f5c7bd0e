package com.misarel.mx.java.interfaces;

/**
 * Describes a class that holds a scope and delegates its scope members to it
 * @param <TScope>  The type of scope held by this IScopeHolder
 */
public interface IScopeHolder<TScope extends IScope> extends IScope
{
    /**
     * Every delegated member below calls this, so it has to return a non-null scope.
     */
    TScope getScope();

    @Override
    default IReadableDisplayName getDisplayName()
    {
        return getScope().getDisplayName();
    }

    @Override
    default boolean __isDestroyed()
    {
        return getScope().__isDestroyed();
    }

    @Override
    default boolean __isDestroyInProgress()
    {
        return getScope().__isDestroyInProgress();
    }

    @Override
    default IActionEvent getOnDestroyedEvent()
    {
        return getScope().getOnDestroyedEvent();
    }

    /**
     * Gets a boolean value indicating whether the associated scope is destroyed
     */
    @Deprecated // Use __isDestroyed
    default boolean __isScopeDestroyed()
    {
        return this.__isDestroyed();
    }

    /**
     * Gets the scope event that will be triggered when the associated scope is destroyed
     * @return  The event triggered when the associated scope is destroyed
     */
    @Deprecated // Use getOnDestroyedEvent
    default IActionEvent getOnScopeDestroyedEvent()
    {
        return this.getOnDestroyedEvent();
    }

    /**
     * Asserts that the associated scope has not been destroyed
     */
    @Deprecated // Use _assertIsNotDestroyed
    default void _assertScopeIsNotDestroyed()
    {
        // The IScope default calls __isDestroyed, which here delegates to the held scope.
        IScope.super._assertIsNotDestroyed();
    }
}
