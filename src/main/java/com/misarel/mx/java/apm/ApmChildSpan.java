package com.misarel.mx.java.apm;

/**
 * A span opened inside another span.
 */
public interface ApmChildSpan extends ApmSpan<ApmChildSpan>
{
}
