/*
 * Proof that the focus is held; releasing it gives the focus back.
 */
package com.misarel.mx.java.focusHandling;

/**
 * Held by the object that has the focus; release() hands the focus back.
 */
public interface IFocusToken
{
    void release();
}
