/*
 * Labels for span kinds, each with a lowercase text name.
 */
package com.misarel.mx.java.apm;

/**
 * The kind of work a span measures.
 */
public enum ApmSpanType
{
    ACTIVITY,
    FRAGMENT,
    REGISTRATION,
    REMOTE,
    SHOP,
    SMS,
    EXCEPTION,
    TESTSPAN;

    public String getTypeName()
    {
        // For example, TESTSPAN gives "testspan".
        return name().toLowerCase();
    }
}
