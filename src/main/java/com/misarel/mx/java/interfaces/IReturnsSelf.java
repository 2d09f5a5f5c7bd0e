/*
 * self() casts this unchecked, so each implementer must name its own type as TSelf.
 */
package com.misarel.mx.java.interfaces;

/**
 * Lets fluent methods of a base type return the concrete type TSelf.
 */
public interface IReturnsSelf<TSelf>
{
    @SuppressWarnings("unchecked")
    default TSelf self()
    {
        return (TSelf) this;
    }
}
