/*
 * Exposes an integer rank of the implementing object.
 */
package com.misarel.mx.java.interfaces;

public interface IRanked
{
    int getRank();
}
