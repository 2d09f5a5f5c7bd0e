/*
 * Exposes an integer id of the implementing object.
 */
package com.misarel.mx.java.interfaces;

public interface IHasId
{
    int getId();
}
