/*
 * The callbacks a focus provider uses to grant, deny or revoke focus.
 */
package com.misarel.mx.java.focusHandling;

/**
 * Something that can ask a focus provider for the (single) focus.
 */
public interface IFocusable
{
    void onFocusGranted(IFocusToken token);
    void onFocusDenied();
    void onFocusLost();
}
