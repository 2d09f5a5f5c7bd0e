package com.misarel.mx.java.data;

/**
 * A REST body with no content, for exchanges that send or expect nothing.
 */
public final class Empty implements RestObject
{
}
