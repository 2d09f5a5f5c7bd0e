/*
 * A fixed key-value tag; both parts are set once, in the constructor.
 */
package com.misarel.mx.java.apm;

public class Tag implements EventTag
{
    private final String key;
    private final Object value;

    public Tag(String key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    @Override
    public String key()
    {
        return key;
    }

    @Override
    public Object value()
    {
        return value;
    }

    @Override
    public String toString()
    {
        // Key "user" with value 42 gives "user=42"; a null value gives "user=null".
        return key + "=" + value;
    }
}
