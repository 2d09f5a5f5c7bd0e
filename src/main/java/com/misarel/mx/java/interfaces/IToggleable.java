/*
 * Switches the implementing object on or off with one flag.
 */
package com.misarel.mx.java.interfaces;

public interface IToggleable
{
    void setEnabled(boolean isTrue);
}
