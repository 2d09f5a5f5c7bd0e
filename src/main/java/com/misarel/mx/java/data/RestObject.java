package com.misarel.mx.java.data;

/**
 * Marks a class that is sent to or read from the REST backend as JSON (through Jackson).
 */
public interface RestObject
{
}
