/*
 * Reports a text description of where the delegate was defined.
 */
package com.misarel.mx.java.reflectionUtil;

/**
 * A delegate that knows where in the source it was defined.
 */
public interface ITraceableDelegate
{
    String __getDefinitionPlaceInfo();
}
