/*
 * Exposes a value of the implementing object that reads as an int.
 */
package com.misarel.mx.java.interfaces;

public interface IAssignableAsInt
{
    int asInt();
}
