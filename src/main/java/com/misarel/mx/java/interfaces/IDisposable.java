/*
 * Declares the single release call for objects that hold resources or registrations.
 */
package com.misarel.mx.java.interfaces;

/**
 * An object that holds resources or registrations that dispose() releases.
 */
public interface IDisposable
{
    void dispose();
}
