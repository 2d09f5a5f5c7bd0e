/*
 * Unchecked as a subclass of IllegalStateException, so callers need not declare it.
 */
package com.misarel.mx.android.sqlite;

/**
 * A query returned another number of rows than expected.
 */
public class SqlIncorrectResultCountException extends IllegalStateException
{
    public SqlIncorrectResultCountException(String message)
    {
        super(message);
    }
}
